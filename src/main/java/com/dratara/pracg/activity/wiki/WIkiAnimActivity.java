/*
 * Shows the wiki page for one anime, identified by the "id" extra that start() puts into the
 * Intent. onCreate hands that id to the presenter and asks it for header data, which comes back
 * through the WikiAnimView callbacks. setHeadData fills the rating rings, the names, the cover and
 * the description, and wires the click handlers for rating, following, copying and opening the
 * cover. enableComment and mBgTarget are set there and read later by createComment and by Picasso.
 * Once the cover bitmap loads, Palette tints the header background and the status bar.
 */
package com.dratara.pracg.activity.wiki;

import android.app.ActivityOptions;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.mvp.p.WikiAnimPresenter;
import com.dratara.pracg.mvp.v.WikiAnimView;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;
import com.dratara.pracg.views.RoundProgress;

import java.math.BigDecimal;

public class WIkiAnimActivity extends MvpActivity<WikiAnimView, WikiAnimPresenter> implements WikiAnimView, View.OnClickListener {
    @BindView(R.id.rp_good)
    RoundProgress mRpGood;
    @BindView(R.id.rp_normal)
    RoundProgress mRpNormal;
    @BindView(R.id.rp_bad)
    RoundProgress mRpBad;
    private String id;
    @BindView(R.id.activity_wiki_anim)
    ScrollView mActivityWikiAnim;
    @BindView(R.id.ll_header)
    LinearLayout mLlHeader;
    @BindView(R.id.episode_recyclerview)
    RecyclerView mEpisodeRecyclerview;
    @BindView(R.id.figure_recyclerview)
    RecyclerView mFigureRecyclerview;
    @BindView(R.id.role_recyclerview)
    RecyclerView mRoleRecyclerview;
    @BindView(R.id.tv_good)
    TextView mTvGood;
    @BindView(R.id.tv_percent_good)
    TextView mTvPercentGood;
    @BindView(R.id.tv_normal)
    TextView mTvNormal;
    @BindView(R.id.tv_percent_normal)
    TextView mTvPercentNormal;
    @BindView(R.id.tv_bad)
    TextView mTvBad;
    @BindView(R.id.tv_percent_bad)
    TextView mTvPercentBad;
    @BindView(R.id.tv_comment)
    TextView mTvComment;
    @BindView(R.id.tv_allcomment)
    TextView mTvAllcomment;
    @BindView(R.id.comment_listview)
    ListView mCommentListview;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.tv_status)
    TextView mTvStatus;
    @BindView(R.id.tv_write)
    TextView mTvWrite;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_follow)
    TextView mTvFollow;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.ll_rootview)
    LinearLayout mLlRootview;
    @BindView(R.id.tv_episode_selectall)
    TextView mTvEpisodeSelectall;
    @BindView(R.id.tv_episode_nodata)
    TextView mTvEpisodeNodata;
    @BindView(R.id.tv_figure_selectall)
    TextView mTvFigureSelectall;
    @BindView(R.id.tv_figure_nodata)
    TextView mTvFigureNodata;
    @BindView(R.id.tv_role_selectall)
    TextView mTvRoleSelectall;
    @BindView(R.id.tv_role_nodata)
    TextView mTvRoleNodata;
    @BindView(R.id.iv_background)
    View mIvBackground;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_alias)
    TextView mTvAlias;
    @BindView(R.id.iv_album)
    ImageView mIvAlbum;
    @BindView(R.id.tv_comment_nodata)
    TextView mTvCommentNodata;
    @BindView(R.id.album_recyclerview)
    RecyclerView mAlbumRecyclerview;
    @BindView(R.id.tv_album_nodata)
    TextView mTvAlbumNodata;
    @BindView(R.id.tv_album_selectall)
    TextView mTvAlbumSelectall;
    /**
     * ARGB colours passed to each RoundProgress along with its percentage, so every ring has a
     * fixed colour per rating.
     */
    private int goodColor = 0xfffc6064;
    private int normalColor = 0xffffb242;
    private int badColor = 0xff6eb5f9;
    /**
     * Starts true and is overwritten from the entity in setHeadData; createComment reads it to
     * decide whether the comment screen may open.
     */
    private boolean enableComment = true;
    /**
     * Kept in a field because Picasso holds Targets only weakly; a Target held just by a local
     * variable could be collected before onBitmapLoaded runs, and the background would never be
     * tinted.
     */
    private Target mBgTarget;
    @BindView(R.id.tv_tyoe)
    TextView mTvTyoe;
    @BindView(R.id.tv_time)
    TextView mTvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition feature has to be requested before setContentView, otherwise the window
        // throws; the Fade enter transition exists only from Lollipop on, hence the version check.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade());
        }
        setContentView(R.layout.activity_wiki_anim);
        ButterKnife.bind(this);
        // The id comes only from the "id" extra written by start(); it is stored because the
        // follow and comment handlers send it later.
        id = getIntent().getStringExtra("id");
        // The presenter gets the id before the header request, so the request is made for this
        // anime.
        mPresenter.setId(id);
        mPresenter.getHeaderData();
    }

    /**
     * Use this to open the page, so the extra key matches the one onCreate reads.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, WIkiAnimActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected WikiAnimPresenter createPresenter() {
        return new WikiAnimPresenter();
    }

    @Override
    public void setBody(WikiAnimBodyEntity wikiAnimBodyEntity) {

    }

    @Override
    public void setHeadData(final WikiAnimEntity wikiAnimEntity) {
        // Each rating button passes its index to createComment: 0 for good, 1 for normal, 2 for
        // bad.
        mTvGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(0);

            }
        });
        mTvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(1);
            }
        });
        mTvBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createComment(2);
            }
        });

        // Counts come from the entity's comment block; total is only the divisor for the
        // percentages.
        long bad = wikiAnimEntity.getServerData().getComment().getBad();
        long good = wikiAnimEntity.getServerData().getComment().getGood();
        long general = wikiAnimEntity.getServerData().getComment().getGeneral();
        long total = bad + good + general;
        String bads = "";
        // Counts above 1000 are shown in thousands with one decimal, e.g. 1234 becomes div(1234,
        // 1000, 1) = 1.2 and is shown as "1.2"; exactly 1000 is not above the bound and stays
        // "1000".
        if (bad > 1000) {
            bads = div(bad, 1000, 1) + "";
        } else {
            bads = bad + "";
        }
        String generals = "";
        if (general > 1000) {
            generals = div(general, 1000, 1) + "";
        } else {
            generals = general + "";
        }
        String goods = "";
        if (good > 1000) {
            goods = div(good, 1000, 1) + "";
        } else {
            goods = good + "";
        }
        // The guard keeps div from dividing by zero when there are no ratings at all, so every
        // ring shows 0. Each percentage is rounded from a two-decimal quotient, e.g. good 3,
        // general 1, bad 0 gives 0.75 and 0.25, shown as 75% and 25%. With 1, 1 and 1 each share
        // is 0.33, or 33%, so the three need not add up to 100.
        if (total > 0) {
            mRpGood.setData((int) Math.round(div(good, total, 2) * 100), goods + "", goodColor);
            mRpNormal.setData((int) Math.round(div(general, total, 2) * 100), generals + "", normalColor);
            mRpBad.setData((int) Math.round(div(bad, total, 2) * 100), bads + "", badColor);
            mTvPercentBad.setText((int) Math.round(div(bad, total, 2) * 100) + "%");
            mTvPercentGood.setText((int) Math.round(div(good, total, 2) * 100) + "%");
            mTvPercentNormal.setText((int) Math.round(div(general, total, 2) * 100) + "%");
        } else {
            mRpGood.setData(0, "0", goodColor);
            mRpNormal.setData(0, "0", normalColor);
            mRpBad.setData(0, "0", badColor);
        }


        // The name falls back from the zh name to the plain name to the jp name; if all are empty,
        // title and name are set to "".
        String name = "";
        if (!T.e(wikiAnimEntity.getServerData().getNames().getZh())) {
            name = wikiAnimEntity.getServerData().getNames().getZh();
        } else if (!T.e(wikiAnimEntity.getServerData().getName())) {
            name = wikiAnimEntity.getServerData().getName();
        } else if (!T.e(wikiAnimEntity.getServerData().getNames().getJp())) {
            name = wikiAnimEntity.getServerData().getNames().getJp();

        }
        mTvTitle.setText(name);
        mTvName.setText(name);
        // A long press copies the shown name to the clipboard and shows a toast.
        mTvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mTvName.getText());
                T.sSuccess("已复制");
                return true;
            }
        });
        // The alias line shows the jp name, or just its label when that name is empty.
        if (!T.e(wikiAnimEntity.getServerData().getNames().getJp())) {
            mTvAlias.setText("别名：" + wikiAnimEntity.getServerData().getNames().getJp());
        } else {
            mTvAlias.setText("别名：");
        }
        // The cover URL falls back from large to middle to small. If all are empty, the
        // placeholder is loaded, and neither the enlarge-on-click handler nor the background tint
        // is set up.
        String path = wikiAnimEntity.getServerData().getFace().getLarge();
        if (T.e(path)) {
            path = wikiAnimEntity.getServerData().getFace().getMiddle();
        }
        if (T.e(path)) {
            path = wikiAnimEntity.getServerData().getFace().getSmall();
        }
        if (T.e(path)) {
            Picasso.with(this).load(R.drawable.placeholder).resize(DpUtils.Dp2Px(this, 135), DpUtils.Dp2Px(this, 180)).error(R.drawable.placeholder).into(mIvAlbum);
        } else {
            Picasso.with(this).load(path).resize(DpUtils.Dp2Px(this, 135), DpUtils.Dp2Px(this, 180)).centerCrop().error(R.drawable.placeholder).into(mIvAlbum);
            // A final copy is needed because the anonymous listener can capture only effectively
            // final locals, and path was reassigned above.
            final String finalPath = path;
            mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WIkiAnimActivity.this, PicActivity.class);
                    intent.putExtra(LCIMConstants.IMAGE_URL, finalPath);
                    // From Lollipop on, the picture screen opens with a shared-element transition
                    // from the cover, using the transition name "iv"; older versions get a plain
                    // start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityCompat.startActivity(WIkiAnimActivity.this, intent, ActivityOptions.makeSceneTransitionAnimation(WIkiAnimActivity.this, mIvAlbum, "iv").toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }
        // Only the first publish time is shown; with a null or empty list the view keeps its
        // layout text.
        if (wikiAnimEntity.getServerData().getPublish_time() != null && wikiAnimEntity.getServerData().getPublish_time().size() > 0) {
            mTvTime.setText("年份：" + wikiAnimEntity.getServerData().getPublish_time().get(0));

        }
        String type = "";
        if (wikiAnimEntity.getServerData().getSubject() != null && wikiAnimEntity.getServerData().getSubject().size() > 0) {
            // Subjects are joined with a space after each one, e.g. ["a", "b"] gives "a b ", and
            // the trailing space is kept. The same string is later sent to DespActivity.
            for (String s : wikiAnimEntity.getServerData().getSubject()) {
                type += s + " ";
            }
            mTvTyoe.setText("类型：" + type);

        }
        mTvDesp.setText("简介：" + HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
        enableComment = wikiAnimEntity.isEnableComment();
        // Only the unfollowed label's opposite is set here; when not following, the button keeps
        // its layout text.
        if (wikiAnimEntity.isFollow()) {
            mTvFollow.setText("取消关注");
        }
        mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each click and updated only in onSuccess, so the button
                // alternates between follow and unfollow. After a failure the state and label stay
                // as they were, and the error is shown.
                if (!wikiAnimEntity.isFollow()) {
                    UserOperation.followAnim(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            mTvFollow.setText("取消关注");
                            wikiAnimEntity.setFollow(true);
                        }

                        @Override
                        public void onFailed(String error) {
                            T.s(error);
                        }
                    });
                } else {
                    UserOperation.unFollowAnim(id, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            mTvFollow.setText("关注");
                            wikiAnimEntity.setFollow(false);
                        }

                        @Override
                        public void onFailed(String error) {
                            T.s(error);
                        }
                    });
                }
            }
        });
        // The user's own viewpoint, matched against the three rating strings, highlights the
        // matching button and shows their comment with a matching prefix. Any other value leaves
        // the buttons and the comment view unchanged.
        String viewpoint = wikiAnimEntity.getViewpoint();
        if (viewpoint.equals("好看")) {
            mTvGood.setTextColor(0xffffffff);
            mTvGood.setBackgroundResource(R.drawable.red_solid_bg);
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText("好评：" + wikiAnimEntity.getCommentcontent());
        } else if (viewpoint.equals("尚可")) {
            mTvNormal.setTextColor(0xffffffff);
            mTvNormal.setBackgroundResource(R.drawable.yellow_solid_bg);
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText("中评：" + wikiAnimEntity.getCommentcontent());
        } else if (viewpoint.equals("渣作")) {
            mTvBad.setTextColor(0xffffffff);
            mTvBad.setBackgroundResource(R.drawable.bad_solid_bg);
            mTvComment.setVisibility(View.VISIBLE);
            mTvComment.setText("差评：" + wikiAnimEntity.getCommentcontent());
        }
        final String finalType = type;
        // The description screen gets the raw zh name rather than the fallback name chosen above,
        // the jp alias, the first publish time or "", the joined types and the description without
        // HTML tags.
        mTvDesp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WIkiAnimActivity.this, DespActivity.class);
                intent.putExtra("name", wikiAnimEntity.getServerData().getNames().getZh());
                intent.putExtra("alias", wikiAnimEntity.getServerData().getNames().getJp());
                if (wikiAnimEntity.getServerData().getPublish_time() != null && wikiAnimEntity.getServerData().getPublish_time().size() > 0) {
                    intent.putExtra("time", wikiAnimEntity.getServerData().getPublish_time().get(0));
                } else {
                    intent.putExtra("time", "");
                }
                intent.putExtra("type", finalType);
                intent.putExtra("desp", HtmlUtils.htmlRemoveTag(wikiAnimEntity.getServerData().getDescription()));
                startActivity(intent);
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The second load of the same URL goes into the Target only to get a Bitmap for Palette;
        // the album view above is filled by its own request.
        if (!T.e(path)) {
            mBgTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    setBgColor(bitmap, mIvBackground);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(this).load(path).into(mBgTarget);
        }


    }

    /**
     * Palette runs asynchronously and reports back through the listener. The muted swatch can be
     * null for some images, in which case neither the background nor the status bar colour changes
     * and only a log entry is written.
     */
    private void setBgColor(Bitmap bitmap, final View imageView) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                if (mutedSwatch != null) {
                    imageView.setBackgroundColor(mutedSwatch.getRgb());
                    // StatusBarUtil gets alpha 0, so the status bar matches the background colour
                    // exactly.
                    StatusBarUtil.setColor(WIkiAnimActivity.this, mutedSwatch.getRgb(), 0);
                } else {
                    Log.e("cloud", "swatch为空");
                }
            }
        });
    }

    /**
     * BigDecimal division rounds the quotient half-up to len decimal places before turning it into
     * a double, e.g. div(2, 3, 2) gives 0.67. A zero d2 makes BigDecimal throw
     * ArithmeticException, which is why callers check total first.
     */
    public static double div(long d1, long d2, int len)// 进行除法运算
    {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, len, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Without a logged-in AVUser this only opens the login screen and does not return to the
     * comment afterwards. With a user, the comment screen opens only while enableComment is true;
     * otherwise the tap does nothing. position is the rating index from the button, and the 0
     * before it is passed through as is.
     */
    private void createComment(int position) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (enableComment) {
                WikiCreateCommentActivity.start(this, id, 0, position);
            }

        }
    }
}
