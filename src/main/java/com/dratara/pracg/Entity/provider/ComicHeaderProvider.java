/*
 * Renders the header row of a detail screen for a WikiAnimEntity in a multitype RecyclerView list.
 * onCreateViewHolder inflates the header layout, and onBindViewHolder fills the name, alias, year,
 * subject types, description, cover and the good/normal/bad rating rings from the entity's server
 * data. Bind also wires the click handlers that open the description screen, the full-size picture
 * and the comment editor, that toggle follow, and that close the activity. Bind stores the
 * background view in imageView and the entity's comment flag in enableComment, then loads the
 * cover into mTarget, whose Palette callback tints that view and the status bar, so these fields
 * track the most recently bound header.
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
import android.widget.LinearLayout;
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

public class ComicHeaderProvider extends ItemViewProvider<WikiAnimEntity, ComicHeaderProvider.ViewHolder> {

    /**
     * ARGB colors passed to the three RoundProgress rings; the leading 0xff byte makes each one
     * fully opaque.
     */
    private int goodColor=0xfffc6064;
    private int normalColor=0xffffb242;
    private int badColor=0xff6eb5f9;
    /**
     * Background view of the last bound header. onBindViewHolder writes it, and the Palette
     * callback in setBgColor reads it later.
     */
    private View imageView;
    /**
     * Held as an Activity rather than a plain Context because the provider calls finish, scene
     * transitions and status-bar tinting on it.
     */
    private Activity mContext;
    /**
     * Id of the item shown, forwarded to the follow and unfollow calls and to the comment editor.
     */
    private String id;
    public ComicHeaderProvider(Activity context, String id) {
        mContext=context;
        this.id=id;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates from mContext instead of the supplied inflater. Passing parent with
        // attachToRoot false keeps the parent's layout params without adding the view to it.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.anim_wikidetail_header,parent,false));
    }
    /**
     * Divides d1 by d2 to len decimal places, rounding halves up, and returns the result as a
     * double. For example, div(1550, 1000, 1) gives 1.6 and div(1, 3, 2) gives 0.33. A d2 of zero
     * makes BigDecimal.divide throw ArithmeticException, so callers must check the divisor.
     */
    public static double div(long d1,long d2,int len){//定义除法运算
         BigDecimal dividend = new BigDecimal(d1);
        BigDecimal divisor = new BigDecimal(d2);
        return  dividend.divide(divisor,len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final WikiAnimEntity wikiAnimEntity) {
        // The three rating buttons pass scores 0, 1 and 2 to createComment for good, normal and
        // bad.
        holder.mTvGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(0);
            }
        });
        holder.mTvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(1);
            }
        });
        holder.mTvBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(2);
            }
        });
        long bad=wikiAnimEntity.getServerData().getComment().getBad();
        long good=wikiAnimEntity.getServerData().getComment().getGood();
        long general=wikiAnimEntity.getServerData().getComment().getGeneral();
        long total=wikiAnimEntity.getServerData().getComment().getCount();
        String bads="";
        String generals="";
        String goods="";
        // Counts above 1000 are shown in thousands with one decimal and no suffix, so 2345 becomes
        // 2.3, while exactly 1000 stays 1000.
        if (bad>1000) {
            bads=div(bad,1000,1)+"";
        }else {
            bads=bad+"";
        }
        if (general>1000) {
            generals=div(general,1000,1)+"";
        }else {
            generals=general+"";
        }
        if (good>1000) {
            goods=div(good,1000,1)+"";
        }else {
            goods=good+"";
        }
        // The total > 0 check keeps div from dividing by zero. Each share is rounded to two
        // decimals and then converted to a whole percent, so good=1 and total=4 gives 25. The
        // rings get the percent, while their labels get the formatted count.
        if (total>0) {
            holder.mRpGood.setData((int)Math.round(div(good,total,2)*100), goods+"", goodColor);
            holder.mRpNormal.setData((int)Math.round(div(general,total,2)*100), generals+"", normalColor);
            holder.mRpBad.setData((int)Math.round(div(bad,total,2)*100), bads+"", badColor);
            // The percent text is computed the same way as the ring value, so good=2 and total=3
            // gives 67 in both places.
            holder.tv_percent_bad.setText((int)Math.round(div(bad,total,2)*100)+"%");
            holder.tv_percent_good.setText((int)Math.round(div(good,total,2)*100)+"%");
            holder.tv_percent_normal.setText((int)Math.round(div(general,total,2)*100)+"%");
        }else {
            holder.mRpGood.setData(0, "0", goodColor);
            holder.mRpNormal.setData(0, "0", normalColor);
            holder.mRpBad.setData(0, "0", badColor);
        }
        String name="";
        if (wikiAnimEntity.getServerData().getNames() != null) {//优先显示中文名，没有用日文名
            if (!T.e(wikiAnimEntity.getServerData().getNames().getZh())) {
                name = wikiAnimEntity.getServerData().getNames().getZh();
            } else if (!T.e(wikiAnimEntity.getServerData().getNames().getJp())) {
                name = wikiAnimEntity.getServerData().getNames().getJp();
            }
        } else if (!T.e(wikiAnimEntity.getServerData().getName())||T.e(name)){//没有名字的时候，用简名
            name = wikiAnimEntity.getServerData().getName();
        }

        // This second pass replaces the first block's result whenever a Chinese name exists or
        // getName() is non-null, so the first block's choice survives only when there is no
        // Chinese name and getName() returns null.
        if (wikiAnimEntity.getServerData().getNames() != null && !T.e(wikiAnimEntity.getServerData().getNames().getZh())) {
            if (T.e(wikiAnimEntity.getServerData().getNames().getZh())) {
                name = wikiAnimEntity.getServerData().getNames().getJp();
            } else {
                name = wikiAnimEntity.getServerData().getNames().getZh();
            }
        } else if (wikiAnimEntity.getServerData().getName() != null) {
            name = wikiAnimEntity.getServerData().getName();
        }
        // The same name fills both the title bar and the body name.
        holder.mTvTitle.setText(name);
        holder.mTvName.setText(name);
        holder.mTvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the name copies it to the clipboard, and returning true consumes
                // the event so no click follows.
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(holder.mTvName.getText());
                T.sSuccess("已复制");
                return true;
            }
        });
        // The alias line shows the Japanese name; when names is null, the alias view keeps its
        // layout text.
        if (wikiAnimEntity.getServerData().getNames() != null) {
            holder.mTvAlias.setText("别名："+wikiAnimEntity.getServerData().getNames().getJp());
        }

        // The cover source falls back from large to middle to small, and the resulting path is
        // reused at the end of bind for the background tint.
        String path=wikiAnimEntity.getServerData().getFace().getLarge();


        if (T.e(path)){
            path=wikiAnimEntity.getServerData().getFace().getMiddle();
        }
        if (T.e(path)) {
            path=wikiAnimEntity.getServerData().getFace().getSmall();
        }
        if (T.e(path)){
            // Both branches resize to 135x180 dp converted to pixels, so the cover slot has the
            // same size whether or not an image exists.
            Picasso.with(mContext).load(R.drawable.placeholder).resize(DpUtils.Dp2Px(mContext, 135), DpUtils.Dp2Px(mContext, 180)).error(R.drawable.placeholder).into(holder.mIvAlbum);
        }
        else {
            Picasso.with(mContext).load(path).resize(DpUtils.Dp2Px(mContext, 135), DpUtils.Dp2Px(mContext, 180)).centerCrop().error(R.drawable.placeholder).into(holder.mIvAlbum);
            // Copied into a final local because the click listener closes over it, while path
            // itself was reassigned above.
            final String finalPath = path;
            holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PicActivity.class);
                    intent.putExtra(LCIMConstants.IMAGE_URL, finalPath);
                    // On Lollipop and later the cover is passed as a shared element named iv, so
                    // the picture screen can animate from it; older versions just start the
                    // activity.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityCompat.startActivity(mContext, intent, ActivityOptions.makeSceneTransitionAnimation(mContext, holder.mIvAlbum, "iv").toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // Only the first publish time is shown; a null or empty list leaves the year view as laid
        // out.
        if (wikiAnimEntity.getServerData().getPublish_time()!=null&&wikiAnimEntity.getServerData().getPublish_time().size()>0) {
            holder.mTvTime.setText("年份："+wikiAnimEntity.getServerData().getPublish_time().get(0));
        }
        String type="";
        if (wikiAnimEntity.getServerData().getSubject()!=null&&wikiAnimEntity.getServerData().getSubject().size()>0) {
            // Each subject is followed by a space, so [a, b] gives "a b ", and the same string is
            // later handed to the description screen.
            for (String s:wikiAnimEntity.getServerData().getSubject()) {
                type+=(s+" ");
            }
            holder.mTvTyoe.setText("类型："+type);
        }
        holder.mTvDesp.setText("简介："+ HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
        // Only the followed state sets the label here; the unfollowed label comes from the layout
        // or from an earlier unfollow success.
        if (wikiAnimEntity.isFollow()){
            holder.mTvFollow.setText("取消关注");
        }
        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the entity's flag at click time. Flag and label flip only when
                // the server call reports success; a failure just shows the message.
                if (!wikiAnimEntity.isFollow()) {
                    UserOperation.followComic(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            holder.mTvFollow.setText("取消关注");
                            wikiAnimEntity.setFollow(true);
                        }

                        @Override
                        public void onFailed(String mes) {

                            T.s(mes);
                        }
                    });
                }else {
                    UserOperation.unFollowComic(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            holder.mTvFollow.setText("关注");
                            wikiAnimEntity.setFollow(false);
                        }

                        @Override
                        public void onFailed(String mes) {

                            T.s(mes);
                        }
                    });
                }
            }
        });
        // Saved into the field that createComment checks, so the most recently bound entity
        // decides whether the rating buttons open the editor.
        enableComment=wikiAnimEntity.isEnableComment();
        String viewpoint=wikiAnimEntity.getViewpoint();
        // The user's earlier verdict is matched against three fixed labels. The matching button
        // gets white text on a filled background and the comment line shows the user's text, while
        // any other value leaves all three buttons unstyled and the comment line unchanged.
        if (viewpoint.equals("好看")){
            holder.mTvGood.setTextColor(0xffffffff);
            holder.mTvGood.setBackgroundResource(R.drawable.red_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("好评："+wikiAnimEntity.getCommentcontent());
        }else if (viewpoint.equals("尚可")){
            holder.mTvNormal.setTextColor(0xffffffff);
            holder.mTvNormal.setBackgroundResource(R.drawable.yellow_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("中评："+wikiAnimEntity.getCommentcontent());
        }else if (viewpoint.equals("渣作")){
            holder.mTvBad.setTextColor(0xffffffff);
            holder.mTvBad.setBackgroundResource(R.drawable.bad_solid_bg);
            holder.tv_comment.setVisibility(View.VISIBLE);
            holder.tv_comment.setText("差评："+wikiAnimEntity.getCommentcontent());
        }
        holder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        // type is captured after the loop, so the description screen gets the same joined subjects
        // as the type label.
        final String finalType = type;
        holder.mTvDesp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDesp(wikiAnimEntity, finalType);
            }
        });
        // Stored for setBgColor, which runs asynchronously after the cover bitmap loads.
        imageView=holder.mIvBackground;
        // Skipped when no cover path exists, which leaves the background and status bar untouched.
        if (!T.e(path)) {
            T.l("!T.e(path)");
            Picasso.with(mContext).load(path).into(mTarget);
        }
    }

    /**
     * Builds the DespActivity intent from the entity. The name is the Chinese name when names
     * exists and the plain name otherwise, the alias is the Japanese name or empty, the time is
     * the first publish time or empty, and the description has its HTML tags removed as in the
     * header.
     */
    private void startDesp(WikiAnimEntity wikiAnimEntity, String finalType) {
        Intent i=new Intent(mContext, DespActivity.class);
        WikiAnimEntity.Names names=wikiAnimEntity.getServerData().getNames();
        i.putExtra("name",names!=null?names.getZh():wikiAnimEntity.getServerData().getName());
        i.putExtra("alias",names!=null?names.getJp():"");
        if (wikiAnimEntity.getServerData().getPublish_time()!=null&&wikiAnimEntity.getServerData().getPublish_time().size()>0) {
            i.putExtra("time",wikiAnimEntity.getServerData().getPublish_time().get(0));
        }else {
            i.putExtra("time","");
        }
        i.putExtra("type",finalType);
        i.putExtra("desp",HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
        mContext.startActivity(i);
    }
    /**
     * Kept in a final field so the same Target object stays strongly reachable while Picasso loads
     * into it, and every bind reuses it.
     */
    private final Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            T.l("onBitmapLoaded");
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
     * Palette extracts colors off the main thread and calls onGenerated afterwards. The muted
     * swatch, if any, colors the stored background view and the activity's status bar.
     */
    private void setBgColor(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getMutedSwatch();//获取柔和的调调
                // An image with no muted swatch only logs, leaving both colors unchanged.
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
     * Fields are package-visible rather than private so the binding class in the same package can
     * assign them, and ButterKnife.bind fills them all before the constructor returns.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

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
        @BindView(R.id.tv_follow)
        TextView mTvFollow;
        @BindView(R.id.iv_album)
        ImageView mIvAlbum;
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
        /**
         * Declared as View, not ImageView, since only its background color is set.
         */
        @BindView(R.id.iv_background)
        View mIvBackground;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.iv_close)
        ImageView iv_close;
        @BindView(R.id.tv_comment)
        TextView tv_comment;
        @BindView(R.id.ll_rootview)
        LinearLayout ll_rootview;
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Stays true until the first bind copies the entity's flag.
     */
    private boolean enableComment=true;
    /**
     * A signed-out user is sent to the login screen instead. A signed-in user opens the comment
     * editor only while enableComment is set; otherwise the tap does nothing. score is 0, 1 or 2
     * from the rating buttons.
     */
    private void createComment(int score){
        if (AVUser.getCurrentUser()==null) {
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
        }else {
            if (enableComment) {
                WikiCreateCommentActivity.start(mContext, id, 1,score);
            }
        }
    }
}
