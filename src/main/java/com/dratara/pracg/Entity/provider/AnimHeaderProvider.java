/*
 * Renders the detail header for one anime entry as a MultiType item. It inflates the header
 * layout, fills title, alias, year, type, description and cover from the entry's server data, and
 * draws the good, normal and bad rating rings with each one's share of the total. Clicks on the
 * rating buttons open the comment editor or the login screen, and the follow button toggles
 * following through UserOperation. The cover, description and close button start or finish
 * activities. The cover URL is also loaded into a Picasso Target, and the Palette result colours
 * the status bar and the background view remembered from the latest bind.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVUser;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.DespActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.WikiCreateCommentActivity;
import com.dratara.pracg.chat.activity.PicActivity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;
import com.dratara.pracg.views.RoundProgress;

import java.math.BigDecimal;

import me.drakeet.multitype.ItemViewProvider;

public class AnimHeaderProvider extends ItemViewProvider<WikiAnimEntity, AnimHeaderProvider.ViewHolder> {
    /**
     * Held as an Activity because it is used for shared-element transitions, startActivity, finish
     * and the status bar colour.
     */
    private Activity mContext;
    /**
     * Entry id sent to follow, unfollow and the comment editor. It is fixed at construction and is
     * not read from the bound entity.
     */
    private String id;
    /**
     * Background view of the most recently bound holder. The Palette callback paints it, so each
     * bind overwrites it before starting the cover load.
     */
    private View imageView;
    /**
     * Opaque ARGB colours handed to the three rating rings.
     */
    private int goodColor = 0xfffc6064;
    private int normalColor = 0xffffb242;
    private int badColor = 0xff6eb5f9;
    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a local one
     * could be collected before the image arrives. Only a successful load has an effect; failure
     * and the placeholder stage are ignored.
     */
    private final Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBgColor(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
    /**
     * Copied from the bound entity in onBindViewHolder and checked by createComment. While it is
     * false, a signed-in user's click on a rating button does nothing.
     */
    private boolean enableComment = true;

    public AnimHeaderProvider(Activity context, String id) {
        this.mContext = context;
        this.id = id;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull final ViewGroup parent) {
        // Inflates through the provider's Activity rather than the passed inflater. Passing parent
        // with false gives layout params without attaching the view.
        View root = LayoutInflater.from(mContext).inflate(R.layout.anim_wikidetail_header, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    //除法运算
    public static double div(long d1, long d2, int len) {//进行除法运算
        // Divides with BigDecimal, keeping len decimal places and rounding half up, then converts
        // to double. For example, div(1250, 1000, 1) gives 1.3 and div(1240, 1000, 1) gives 1.2. A
        // d2 of zero throws ArithmeticException, which is why the percentage path checks total
        // first.
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final WikiAnimEntity wikiAnimEntity) {
        // The rating buttons pass 0, 1 and 2 to createComment as the rating index.
        holder.mTvGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createComment(0);
            }
        });

        holder.mTvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createComment(1);
            }
        });
        holder.mTvBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createComment(2);
            }
        });

        //设置统计百分比
        long bad = wikiAnimEntity.getServerData().getComment().getBad();
        long good = wikiAnimEntity.getServerData().getComment().getGood();
        long general = wikiAnimEntity.getServerData().getComment().getGeneral();
        // Sum of the three counts; it is the divisor for every percentage below.
        long total = bad + good + general;

        String bads;
        String generals;
        String goods;

        // Counts above 1000 are shown in thousands with one decimal and no suffix, so 2345 becomes
        // "2.3". Exactly 1000 stays "1000".
        if (bad > 1000) {
            bads = div(bad, 1000, 1) + "";
        } else {
            bads = bad + "";
        }
        if (general > 1000) {
            generals = div(general, 1000, 1) + "";
        } else {
            generals = general + "";
        }
        if (good > 1000) {
            goods = div(good, 1000, 1) + "";
        } else {
            goods = good + "";
        }
        // With no votes, the rings are zeroed and the percentage labels keep whatever text they
        // already had.
        if (total > 0) {
            // Each share is rounded to two decimals, then to a whole percent. For good 3, normal 1
            // and bad 0, this gives 75, 25 and 0. Each share is rounded on its own.
            holder.mRpGood.setData((int) Math.round(div(good, total, 2) * 100), goods + "", goodColor);
            holder.mRpNormal.setData((int) Math.round(div(general, total, 2) * 100), generals + "", normalColor);
            holder.mRpBad.setData((int) Math.round(div(bad, total, 2) * 100), bads + "", badColor);
            holder.tv_percent_bad.setText((int) Math.round(div(bad, total, 2) * 100) + "%");
            holder.tv_percent_good.setText((int) Math.round(div(good, total, 2) * 100) + "%");
            holder.tv_percent_normal.setText((int) Math.round(div(general, total, 2) * 100) + "%");
        } else {
            holder.mRpGood.setData(0, 0 + "", goodColor);
            holder.mRpNormal.setData(0, 0 + "", normalColor);
            holder.mRpBad.setData(0, 0 + "", badColor);

        }
        //设置名字
        String name = "";
        // The name is the first of names().getZh(), getName() and names().getJp() for which T.e
        // returns false, or an empty string if none qualifies. The same text goes to both title
        // and name.
        if (!T.e(wikiAnimEntity.getServerData().getNames().getZh())) {
            name = wikiAnimEntity.getServerData().getNames().getZh();
        } else if (!T.e(wikiAnimEntity.getServerData().getName())) {
            name = wikiAnimEntity.getServerData().getName();
        } else if (!T.e(wikiAnimEntity.getServerData().getNames().getJp())) {
            name = wikiAnimEntity.getServerData().getNames().getJp();
        }
        holder.mTvTitle.setText(name);
        holder.mTvName.setText(name);

        holder.mTvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press copies the shown name to the clipboard and returns true, so no
                // normal click follows.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(holder.mTvName.getText());
                T.sSuccess("已复制");
                return true;
            }
        });
        //设置别名
        if (!T.e(wikiAnimEntity.getServerData().getNames().getJp())) {
            // The alias line uses names().getJp(); otherwise only the label is shown.
            holder.mTvAlias.setText("别名：" + wikiAnimEntity.getServerData().getNames().getJp());
        } else {
            holder.mTvAlias.setText("别名：");
        }
        //设置图片
        String path = wikiAnimEntity.getServerData().getFace().getLarge();
        // The cover falls back from large to middle to small. path keeps the chosen value for the
        // enlarge listener and for the Palette load at the end.
        if (T.e(path)) {
            path = wikiAnimEntity.getServerData().getFace().getMiddle();
        }
        if (T.e(path)) {
            path = wikiAnimEntity.getServerData().getFace().getSmall();
        }
        // With no usable path, the placeholder is drawn at the same 135 by 180 dp size and no
        // enlarge listener is set.
        if (T.e(path)) {
            Picasso.with(mContext)
                    .load(R.drawable.placeholder)
                    .resize(DpUtils.Dp2Px(mContext, 135f), DpUtils.Dp2Px(mContext, 180f))
                    .error(R.drawable.placeholder)
                    .into(holder.mIvAlbum);

        } else {
            Picasso.with(mContext)
                    .load(path)
                    .resize(DpUtils.Dp2Px(mContext, 135f), DpUtils.Dp2Px(mContext, 180f))
                    .centerCrop()
                    .error(R.drawable.placeholder)
                    .into(holder.mIvAlbum);
            // Copied to a final local because the anonymous listener can capture only effectively
            // final variables, and path is reassigned above.
            final String finalPath = path;
            holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PicActivity.class);
                    intent.putExtra(LCIMConstants.IMAGE_URL, finalPath);
                    // From API 21 on, the cover opens with a shared-element transition named "iv".
                    // Older versions start the picture screen without a transition.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityCompat.startActivity(mContext, intent, ActivityOptions.makeSceneTransitionAnimation(mContext, holder.mIvAlbum, "iv").toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // The year line shows only the first publish time and is left unchanged when the list is
        // null or empty.
        if (wikiAnimEntity.getServerData().getPublish_time() != null && wikiAnimEntity.getServerData().getPublish_time().size() > 0) {
            holder.mTvTime.setText("年份：" + wikiAnimEntity.getServerData().getPublish_time().get(0));
        }
        //设置类型
        String type = "";
        if (wikiAnimEntity.getServerData().getSubject() != null && wikiAnimEntity.getServerData().getSubject().size() > 0) {
            // Subjects are joined with a trailing space after each one, so [a, b] gives "a b ".
            // finalType reuses this string for the description screen.
            for (String s : wikiAnimEntity.getServerData().getSubject()) {
                type = type + s + " ";
            }
            holder.mTvTyoe.setText("类型：" + type);
        }
        holder.mTvDesp.setText("简介：" + HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
        // Stored in the shared field, so createComment uses the setting of the last bound entry.
        enableComment = wikiAnimEntity.isEnableComment();
        // Only the followed state sets text here; otherwise the label keeps its current text.
        if (wikiAnimEntity.isFollow()) {
            holder.mTvFollow.setText("取消关注");
        }
        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entity's follow flag decides which request a click sends, and only the
                // success callbacks change it. On failure, the label and flag stay as they were
                // and the message is shown.
                if (!wikiAnimEntity.isFollow()) {
                    UserOperation.followAnim(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            holder.mTvFollow.setText("取消关注");
                            wikiAnimEntity.setFollow(true);
                        }

                        @Override
                        public void onFailed(String msg) {
                            T.s(msg);
                        }
                    });
                } else {
                    UserOperation.unFollowAnim(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            holder.mTvFollow.setText("关注");
                            wikiAnimEntity.setFollow(false);
                        }

                        @Override
                        public void onFailed(String msg) {
                            T.s(msg);
                        }
                    });
                }
            }
        });

        String viewpoint = wikiAnimEntity.getViewpoint();
        // The viewpoint string picks which rating button is highlighted and which prefix the
        // user's own comment line gets. Any other value leaves the buttons and the comment line
        // unchanged.
        if (viewpoint.equals("好看")) {
            holder.mTvGood.setTextColor(0xffffffff);
            holder.mTvGood.setBackgroundResource(R.drawable.red_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("好评：" + wikiAnimEntity.getCommentcontent());
        } else if (viewpoint.equals("尚可")) {
            holder.mTvNormal.setTextColor(0xffffffff);
            holder.mTvNormal.setBackgroundResource(R.drawable.yellow_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("中评：" + wikiAnimEntity.getCommentcontent());
        } else if (viewpoint.equals("渣作")) {
            holder.mTvBad.setTextColor(0xffffffff);
            holder.mTvBad.setBackgroundResource(R.drawable.bad_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("差评：" + wikiAnimEntity.getCommentcontent());
        }
        final String finalType = type;
        holder.mTvDesp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DespActivity.class);
                // Extras are read from the entity at click time. The time extra is an empty string
                // when no publish time exists.
                intent.putExtra("name", wikiAnimEntity.getServerData().getNames().getZh());
                intent.putExtra("alias", wikiAnimEntity.getServerData().getNames().getJp());
                if (wikiAnimEntity.getServerData().getPublish_time() != null && wikiAnimEntity.getServerData().getPublish_time().size() > 0) {
                    intent.putExtra("time", wikiAnimEntity.getServerData().getPublish_time().get(0));
                } else {
                    intent.putExtra("time", "");
                }
                intent.putExtra("type", finalType);
                intent.putExtra("desp", HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
                mContext.startActivity(intent);
            }
        });
        // The close icon finishes the hosting Activity rather than just this item.
        holder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.finish();
            }
        });
        // Remembered for the Palette callback, which can finish after this method returns.
        imageView = holder.mIvBackground;
        // A second, unresized load of the same cover feeds mTarget to colour the header. It is
        // skipped when no path was found.
        if (!T.e(path)) {
            Picasso.with(mContext).load(path).into(mTarget);
        }
    }

    /**
     * Palette generation runs asynchronously. On completion, the muted swatch colours the
     * background view and the Activity status bar; without a muted swatch, only an error is
     * logged.
     */
    private void setBgColor(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                //Vibrant  鲜明的    Muted 柔和的
                Palette.Swatch swatch = palette.getMutedSwatch();
                if (swatch != null) {
                    imageView.setBackgroundColor(swatch.getRgb());
                    StatusBarUtil.setColor(mContext, swatch.getRgb(), 0);
                } else {
                    Log.e("cloud", "swatch为空");
                }
            }
        });
    }


    /**
     * Fields are package-private so the ViewBinding class can assign and clear them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_background)
        View mIvBackground;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.iv_album)
        ImageView mIvAlbum;
        @BindView(R.id.tv_follow)
        TextView mTvFollow;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_alias)
        TextView mTvAlias;
        @BindView(R.id.tv_tyoe)
        TextView mTvTyoe;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_status)
        TextView mTvStatus;
        @BindView(R.id.tv_desp)
        TextView mTvDesp;
        @BindView(R.id.rp_good)
        RoundProgress mRpGood;
        @BindView(R.id.tv_good)
        TextView mTvGood;
        @BindView(R.id.rp_normal)
        RoundProgress mRpNormal;
        @BindView(R.id.tv_normal)
        TextView mTvNormal;
        @BindView(R.id.rp_bad)
        RoundProgress mRpBad;
        @BindView(R.id.tv_bad)
        TextView mTvBad;
        @BindView(R.id.tv_percent_good)
        TextView tv_percent_good;
        @BindView(R.id.tv_percent_bad)
        TextView tv_percent_bad;
        @BindView(R.id.tv_percent_normal)
        TextView tv_percent_normal;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.iv_close)
        ImageView iv_close;

        ViewHolder(View view) {
            super(view);
            // Fills every annotated field through the matching ViewBinding; none is usable before
            // this call.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * position is the rating index passed through to the comment screen.
     */
    private void createComment(int position) {
        // With no signed-in user, the click opens the login screen regardless of enableComment.
        if (AVUser.getCurrentUser() == null) {
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            if (enableComment) {
                // The third argument is always 0 here; position carries the rating.
                WikiCreateCommentActivity.start(mContext, id, 0, position);
            }
        }
    }
}
