/*
 * Feeds a ListView with article rows: each AVObject in list gives the title, creation time, first
 * image, author name and icon, while descData supplies the text at the same position. getView
 * reuses rows through a view holder kept in the row's tag, and for a logged-in user it queries
 * CollectRelation and AdmireRelation in the background to choose the collect and like icons. Click
 * handlers open the comment screen, sharing or the author's page, or toggle like and collect by
 * first looking up the existing relation and then calling a save or delete helper. The like and
 * collect icons carry the row's article as their tag, so async callbacks can tell whether a
 * recycled row still shows the same article.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ShareUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.PicassoRoundTransform;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CircleListViewAdapter extends BaseAdapter{
    /**
     * Activity used to inflate rows, load images and start other screens.
     */
    private Activity mContext;
    /**
     * Articles shown, one per position; getView also reads descData at the same position, so
     * descData needs at least as many entries as this list.
     */
    private List<AVObject> list;
    private List<String> descData;
    /**
     * Pixel sizes for the article thumbnail (110 dp) and the author avatar (35 dp), converted once
     * here instead of on every getView.
     */
    private int size, size2;
    /**
     * Busy flags shared by all rows: each is set before a save or delete starts and cleared in its
     * callback, so while one like (or collect) request is pending, further taps on any row are
     * ignored.
     */
    private boolean isRunningAdmire, isRunningCollect;

    public CircleListViewAdapter(Activity mContext, List<AVObject> list, List<String> descData) {
        this.mContext = mContext;
        this.list = list;
        this.descData = descData;
        size = DpUtils.Dp2Px(mContext, 110);
        size2 = DpUtils.Dp2Px(mContext, 35);
    }


    @Override
    public int getCount() {
        // The row count comes from list alone, which is why descData must keep pace with it.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the article's object id string rather than the AVObject itself.
        return list.get(position).getObjectId();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        //减少findViewById次数

        final CirlcleFragmentViewHolder viewHolder;

        // A null convertView means there is no row to recycle: inflate against the parent without
        // attaching, since the ListView adds the row itself, and keep the holder in the tag so
        // reuse skips the view lookups.
        if (convertView == null) {
            T.l("convertView is null");
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_listview, viewGroup, false);
            viewHolder = new CirlcleFragmentViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row may have shown another article, so every view below is set again
            // rather than only the changed ones.
            viewHolder = (CirlcleFragmentViewHolder) convertView.getTag();
        }

        final AVObject article = list.get(position);
        final String title = article.getString("title");
        Date createdAt = article.getCreatedAt();
        // Pattern gives hour:minute, a space, then year.month.day with zero-padded fields.
        String time = new SimpleDateFormat("HH:mm yyyy.MM.dd").format(createdAt);
        // Only the first entry of the image array is used; if it cannot be read, imageUrl stays
        // null and the exception is only printed.
        final JSONArray image = article.getJSONArray("image");
        String imageUrl = null;
        try {
            imageUrl = image.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // author is a pointer to another object; both the name and the icon URL are read from it.
        final String username = article.getAVObject("author").getString("username");
        String iconUrl = article.getAVObject("author").getString("icon");


        // into() on a reused ImageView replaces any load still pending for it, and the placeholder
        // covers the view until the new image arrives, so a recycled row does not keep showing the
        // previous article's picture.
        Picasso.with(mContext).load(imageUrl).resize(size, size).transform(new PicassoRoundTransform(15, 0)).placeholder(R.drawable.placeholder_circle).centerCrop().into(viewHolder.ivContentCircle);
        Picasso.with(mContext).load(iconUrl).resize(size2, size2).centerCrop().placeholder(R.drawable.placeholder_avatar).into(viewHolder.ivUserCircle);
        viewHolder.tvTitleCircle.setText(title);
        viewHolder.tvUserCircle.setText(username);
        viewHolder.tvContentCircle.setText(descData.get(position));
        viewHolder.tvTimeCircle.setText(time);

        /**
         * 设置精华和置顶标志
         * */
        String type = article.getString("type");
        // The essence badge is shown only when type equals "精华"; GONE otherwise, so it takes no
        // space in the row.
        if (type.equals("精华")) {
            viewHolder.mIvEssence.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvEssence.setVisibility(View.GONE);
        }

        String istop = article.getString("istop");
        // When the top mark is shown, it gets a 10 px left margin only if the essence badge is
        // also visible, to separate the two; with no badge the margin is 0.
        if (istop.equals("置顶")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (type.equals("精华")) {
                layoutParams.setMargins(10, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            viewHolder.mIvIsTop.setLayoutParams(layoutParams);
            viewHolder.mIvIsTop.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the mark's space in the layout.
            viewHolder.mIvIsTop.setVisibility(View.INVISIBLE);
        }

        // Both icons carry the article by reference; every async callback below compares against
        // this tag and leaves the icon alone if the row has since been rebound.
        viewHolder.ivCollectCircle.setTag(article);
        viewHolder.ivLikeCircle.setTag(article);
        // Without a logged-in user no query runs and both icons show their unselected drawables.
        if (AVUser.getCurrentUser() == null) {
            viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucang);
            viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan);
        } else {
            // Two queries on CollectRelation combined with AVQuery.and match rows whose user is
            // the current user and whose article_id is this article; any match means the article
            // is collected.
            AVQuery<AVObject> queryCollectUser = new AVQuery<>("CollectRelation");
            queryCollectUser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<AVObject> queryCollectArticle = new AVQuery<>("CollectRelation");
            queryCollectArticle.whereEqualTo("article_id", article);
            AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryCollectUser, queryCollectArticle));
            queryAnd.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Stale result: the recycled row now shows another article, so this answer
                    // must not touch its icon.
                    if (viewHolder.ivCollectCircle.getTag() != article) {
                        return;
                    }
                    // An error or an empty result both fall back to the unselected icon.
                    if (e == null && list != null && list.size() != 0) {
                        viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    } else {
                        viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucang);
                    }
                }
            });

            // Same lookup for likes, against AdmireRelation.
            AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
            queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
            queryAdmireArticle.whereEqualTo("article_id", article);
            AVQuery<AVObject> queryAnd2 = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
            queryAnd2.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (viewHolder.ivLikeCircle.getTag() != article) {
                        return;
                    }
                    if (e == null && list != null && list.size() != 0) {
                        viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    } else {
                        viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan);
                    }
                }
            });
        }

        /**
         * 评论
         */
        viewHolder.ivCommentCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleArticleActivity2017.start(mContext, article.getObjectId(), true);
            }
        });

        /**
         * 点赞
         */
        viewHolder.ivLikeCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a logged-in user; otherwise LoginActivity is started with
                // FLAG_ACTIVITY_NEW_TASK and a message is shown.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.s("请先登录");
                } else {
                    AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
                    queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
                    AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
                    queryAdmireArticle.whereEqualTo("article_id", article);
                    AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
                    // The relation is looked up again at click time, so the toggle follows the
                    // server rather than the icon: a null result leads to admireArticle, an
                    // existing relation is passed to cancleAdmireArticle, and an error only shows
                    // a message.
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else if (avObject == null) {
                                admireArticle(article, viewHolder);
                            } else {
                                cancleAdmireArticle(avObject, viewHolder);
                            }
                        }
                    });
                }
            }
        });

        /**
         * 收藏
         */
        viewHolder.ivCollectCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.s("请先登录");
                } else {
                    AVQuery<AVObject> queryCollectUser = new AVQuery<>("CollectRelation");
                    queryCollectUser.whereEqualTo("user", AVUser.getCurrentUser());
                    AVQuery<AVObject> queryCollectArticle = new AVQuery<>("CollectRelation");
                    queryCollectArticle.whereEqualTo("article_id", article);
                    AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryCollectUser, queryCollectArticle));
                    // Collect toggle, same pattern as likes: a null result saves a new
                    // CollectRelation, an existing one is deleted.
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else if (avObject == null) {
                                collectArticle(article, viewHolder);
                            } else {
                                cancleCollectArticle(avObject, viewHolder);
                            }
                        }
                    });
                }
            }
        });

        /**
         * 分享
         */
        viewHolder.ivShareCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first image is read again at click time, with an empty string left in place
                // if it cannot be read.
                String imageUrl = "";
                try {
                    imageUrl = image.getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareUtils.share(mContext, article.getObjectId(), title, imageUrl, ShareUtils.ShareType.Article);
            }
        });


        // Tapping the bottom area opens the author's page by the author's object id, and needs a
        // logged-in user like liking and collecting do.
        viewHolder.rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.s("请先登录");
                } else {
                    OtherPageActivity.start(mContext, article.getAVObject("author").getObjectId());
                }
            }
        });

        return convertView;
    }

    /**
     * Saves a new AdmireRelation for the current user and this article. Calls made while
     * isRunningAdmire is set do nothing. On failure the icon goes back to dianzan, on success to
     * dianzan_xuanzhong, each only if the icon still carries this article; the flag is cleared in
     * both cases.
     */
    private void admireArticle(final AVObject article, final CirlcleFragmentViewHolder viewHolder) {
        if (!isRunningAdmire) {
            isRunningAdmire = true;
            AVUser user = AVUser.getCurrentUser();
            AVObject admireRelation = new AVObject("AdmireRelation");
            admireRelation.put("user", user);
            admireRelation.put("article_id", article);
            admireRelation.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        T.s("点赞失败,请检查网络");
                        if (viewHolder.ivLikeCircle.getTag() == article) {
                            viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan);
                        }
                    } else if (viewHolder.ivLikeCircle.getTag() == article) {
                        viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    }
                    isRunningAdmire = false;
                }
            });
        }
    }

    /**
     * Deletes an existing AdmireRelation. The icon's tag is captured before the request because
     * the relation object is not the article, and the callback compares against it. Success shows
     * dianzan; failure keeps dianzan_xuanzhong, since the like still exists.
     */
    private void cancleAdmireArticle(AVObject articleRelation, final CirlcleFragmentViewHolder viewHolder) {
        if (!isRunningAdmire) {
            isRunningAdmire = true;
            final Object bound = viewHolder.ivLikeCircle.getTag();
            articleRelation.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (viewHolder.ivLikeCircle.getTag() != bound) {
                        // The row now shows another article.
                    } else if (e == null) {
                        viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan);
                    } else {
                        viewHolder.ivLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    }
                    isRunningAdmire = false;
                }
            });
        }
    }

    /**
     * Collect counterpart of admireArticle: saves a CollectRelation, guarded by isRunningCollect,
     * and sets shoucangxuanzhong on success or shoucang on failure if the row still shows this
     * article.
     */
    private void collectArticle(final AVObject article, final CirlcleFragmentViewHolder viewHolder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            AVUser user = AVUser.getCurrentUser();
            AVObject collectRelation = new AVObject("CollectRelation");
            collectRelation.put("user", user);
            collectRelation.put("article_id", article);
            collectRelation.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        T.s("收藏失败,请检查网络");
                        if (viewHolder.ivCollectCircle.getTag() == article) {
                            viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucang);
                        }
                    } else if (viewHolder.ivCollectCircle.getTag() == article) {
                        viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                    isRunningCollect = false;
                }
            });
        }
    }

    /**
     * Collect counterpart of cancleAdmireArticle: deletes the relation, then shows shoucang on
     * success or shoucangxuanzhong on failure, but only while the icon's tag is still the one
     * captured at the start.
     */
    private void cancleCollectArticle(AVObject collectRelation, final CirlcleFragmentViewHolder viewHolder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            final Object bound = viewHolder.ivCollectCircle.getTag();
            collectRelation.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (viewHolder.ivCollectCircle.getTag() != bound) {
                        // The row now shows another article.
                    } else if (e == null) {
                        viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucang);
                    } else {
                        viewHolder.ivCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                    isRunningCollect = false;
                }
            });
        }
    }


    /**
     * 设置ListView的ViewHolder
     */
    static class CirlcleFragmentViewHolder {
        /**
         * Each annotated field is filled by ButterKnife.bind from the view with that id; the ids
         * must exist in item_circle_listview with compatible view types.
         */
        @BindView(R.id.m_iv_essence)
        ImageView mIvEssence;
        @BindView(R.id.tv_title_circle)
        TextView tvTitleCircle;
        @BindView(R.id.m_iv_istop)
        ImageView mIvIsTop;
        @BindView(R.id.tv_content_circle)
        TextView tvContentCircle;
        @BindView(R.id.iv_content_circle)
        ImageView ivContentCircle;
        @BindView(R.id.iv_user_circle)
        CircleImageView ivUserCircle;
        @BindView(R.id.tv_user_circle)
        TextView tvUserCircle;
        @BindView(R.id.tv_time_circle)
        TextView tvTimeCircle;
        @BindView(R.id.iv_comment_circle)
        ImageView ivCommentCircle;
        @BindView(R.id.iv_like_circle)
        ImageView ivLikeCircle;
        @BindView(R.id.iv_collect_circle)
        ImageView ivCollectCircle;
        @BindView(R.id.iv_share_circle)
        ImageView ivShareCircle;
        @BindView(R.id.rl_bottom)
        LinearLayout rl_bottom;

        /**
         * Binding runs once per inflated row; recycled rows reuse this holder from the tag instead
         * of binding again.
         */
        CirlcleFragmentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
