/*
 * Shows the current user's published articles in a RecyclerView, one row per article object, with
 * the row's body text taken from the contentData entry at the same position. Each bind fills in
 * the title, first image, author, time, counts and badges, then starts two background queries that
 * set the collect and like icons for the current user. A holder tag guards those callbacks against
 * rows that are recycled before the query returns. Clicks open the article screen, share it, or
 * toggle like or collect. A toggle first looks up the relation row on the server, then creates or
 * deletes it, and on success adjusts the count shown and posts a CollectEvent. Two adapter-wide
 * busy flags let only one like change and one collect change run at a time.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ImageLoader;
import com.dratara.pracg.utils.ShareUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class MyPubulishTopicAdapter extends RecyclerView.Adapter<MyPubulishTopicAdapter.MyViewHolder> {

    /**
     * Articles in display order. This list sets the item count and is read again by position
     * inside click listeners.
     */
    private List<AVObject> list;
    private Activity mContext;
    /**
     * Must have an entry for every position in list, because onBindViewHolder reads it with the
     * same index.
     */
    private List<String> contentData;
    /**
     * Both sizes are computed once in the constructor. size is handed to the rounded image loader,
     * and size2 is the width and height used for Picasso's resize, which is in pixels.
     */
    private int size;
    private int size2;

    /**
     * Shared by all rows. While one collect save or delete is pending, collect toggles from any
     * row are silently ignored until its callback clears the flag.
     */
    private boolean isRunningCollect;
    /**
     * Same rule as isRunningCollect, applied to likes in AdmireRelation.
     */
    private boolean isRunningAdmire;
    /**
     * Optional; when null, the comment and body clicks still open the article but report nothing.
     */
    private OnItemClick mOnItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, one per id in
     * item_my_topic_list.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title_circle)
        TextView mTvTitleCircle;
        @BindView(R.id.tv_content_circle)
        TextView mTvContentCircle;
        @BindView(R.id.iv_content_circle)
        ImageView mIvContentCircle;
        @BindView(R.id.iv_user_circle)
        CircleImageView mIvUserCircle;
        @BindView(R.id.tv_user_circle)
        TextView mTvUserCircle;
        @BindView(R.id.tv_time_circle)
        TextView mTvTimeCircle;
        @BindView(R.id.iv_comment_circle)
        ImageView mIvCommentCircle;
        @BindView(R.id.iv_like_circle)
        ImageView mIvLikeCircle;
        @BindView(R.id.iv_collect_circle)
        ImageView mIvCollectCircle;
        @BindView(R.id.iv_share_circle)
        ImageView mIvShareCircle;
        @BindView(R.id.mView)
        LinearLayout mView;
        @BindView(R.id.iv_essence)
        ImageView mIvEssence;
        @BindView(R.id.iv_istop)
        ImageView mIvIsTop;
        @BindView(R.id.tv_comment_count)
        TextView mTvCommentCount;
        @BindView(R.id.ll_comment)
        LinearLayout mLlComment;
        @BindView(R.id.tv_collect_count)
        TextView mTvCollectCount;
        @BindView(R.id.ll_collect)
        LinearLayout mLlCollect;
        @BindView(R.id.tv_admire_count)
        TextView mTvAdmireCount;
        @BindView(R.id.ll_admire)
        LinearLayout mLlAdmire;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps the caller's lists themselves rather than copies, so changes the caller makes show up
     * after a notify call.
     */
    public MyPubulishTopicAdapter(List<AVObject> list, MyTopicActivity mActivity, List<String> contentData) {
        this.list = list;
        this.mContext = mActivity;
        this.contentData = contentData;
        size = DpUtils.Dp2Px(mContext, 110);
        size2 = DpUtils.Dp2Px(mContext, 35);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies its layout params.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_topic_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AVObject article = list.get(position);
        String title = article.getString("title");
        holder.mTvTitleCircle.setText(title);
        holder.mTvContentCircle.setText(contentData.get(position));

        // Stays empty when the image array has no element 0, because getString(0) throws
        // JSONException and that exception is caught.
        String imageUrl = "";
        try {
            imageUrl = article.getJSONArray("image").getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Visibility is set in both branches because holders are reused. Without the GONE branch,
        // a recycled row would keep showing the previous article's picture.
        if (!T.e(imageUrl)) {
            holder.mIvContentCircle.setVisibility(View.VISIBLE);
            ImageLoader.loadwithRoundConer(mContext, imageUrl, holder.mIvContentCircle, size);
        } else {
            holder.mIvContentCircle.setVisibility(View.GONE);
        }

        AVObject author = article.getAVObject("author");
        String username = author.getString("username");
        String iconUrl = author.getString("icon");
        holder.mTvUserCircle.setText(username);
        // The placeholder shows while the icon loads and also when the load fails; the icon is
        // scaled to a size2 square and center-cropped.
        Picasso.with(mContext).load(iconUrl).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).resize(size2, size2).centerCrop().into(holder.mIvUserCircle);

        Date createdAt = article.getCreatedAt();
        String time = TimeFormat.format(createdAt);
        holder.mTvTimeCircle.setText(time);
        // These texts are more than a display. The toggle callbacks parse them back to integers
        // and add or subtract 1, so they serve as the running count until the next bind.
        holder.mTvCommentCount.setText(article.getInt("reply") + "");
        holder.mTvAdmireCount.setText(article.getInt("admire") + "");
        holder.mTvCollectCount.setText(article.getInt("collect") + "");

        //普通和精华帖
        String type = article.getString("type");
        // Requires the article to have a non-null type, since equals is called on it directly; the
        // same applies to istop below.
        if (type.equals("精华")) {
            holder.mIvEssence.setVisibility(View.VISIBLE);
        } else holder.mIvEssence.setVisibility(View.GONE);
        //置顶时显示置顶图标，精华帖时置顶图标左侧留出间距
        String istop = article.getString("istop");
        if (istop.equals("置顶")) {
            // New layout params are built on every bind, so a recycled row never keeps the margin
            // from an earlier article. The margin of 10 is in pixels and is applied only when the
            // '精华' badge is also shown to the left.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (type.equals("精华")) {
                layoutParams.setMargins(10, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            holder.mIvIsTop.setLayoutParams(layoutParams);
            holder.mIvIsTop.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
            holder.mIvIsTop.setVisibility(View.INVISIBLE);
        }
        /**
         * 当文章被登录可查找到是否已收藏
         */
        AVQuery<AVObject> queryUser = new AVQuery<>("CollectRelation");
        // Combined with AND, the two queries match relation rows whose user is the current user
        // and whose article_id points at this article.
        queryUser.whereEqualTo("user", AVUser.getCurrentUser());
        AVQuery<AVObject> queryArticle = new AVQuery<>("CollectRelation");
        queryArticle.whereEqualTo("article_id", article);
        AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(queryUser, queryArticle));
        // Tags the row with this exact article before either query starts. If the holder is
        // rebound to another article before a callback returns, the tag no longer matches and that
        // callback's result is dropped.
        holder.itemView.setTag(article);
        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On a query error, or when the tag no longer matches, the collect icon is left as
                // it was, whereas the like query below resets its icon on error.
                if (e == null && holder.itemView.getTag() == article) {
                    if (list.size() != 0) {//不为空表示是收藏的文章
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    } else {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                    }
                }
            }
        });
        /**
         * 当文章被登录可查找到是否已赞
         */
        AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
        queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
        AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
        queryAdmireArticle.whereEqualTo("article_id", article);
        AVQuery<AVObject> queryAnd2 = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
        queryAnd2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The tag is checked first, so a stale callback does nothing even when it carries
                // a result.
                if (holder.itemView.getTag() != article) {
                    return;
                }
                //不为空表示是攒的文章
                if (e == null && list != null && list.size() != 0) {
                    holder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                } else {
                    holder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                }
            }
        });
        /**
         * 点击评论进入详情
         */
        holder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final argument is true here and false in the body click, so the two entry
                // points open the article screen differently.
                CircleArticleActivity2017.start(mContext,article.getObjectId(),true);
                if (mOnItemClick != null) {
                    // position is the value captured at bind time, and the object id is read from
                    // list when the click happens.
                    mOnItemClick.onClick(position, list.get(position).getObjectId());
                }
            }
        });
        /**
         * 点击分享
         */
        holder.mIvShareCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first image URL is read again at click time. When the article has no image,
                // an empty string is passed on to the share call.
                String imageUrl = "";
                try {
                    imageUrl = article.getJSONArray("image").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareUtils.share(mContext, article.getObjectId(), article.getString("title"), imageUrl, ShareUtils.ShareType.Article);
            }
        });
        /**
         * 点击文章查看详情页
         */
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleArticleActivity2017.start(mContext,article.getObjectId(),false);

                if (mOnItemClick != null) {
                    mOnItemClick.onClick(position, list.get(position).getObjectId());
                }

            }
        });
        /**
         * 点击点赞按钮
         */
        holder.mLlAdmire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen instead of having a relation
                // created. FLAG_ACTIVITY_NEW_TASK is added to the intent before it starts.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.sInfo("请先登录");
                } else {
                    AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
                    queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
                    AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
                    queryAdmireArticle.whereEqualTo("article_id", article);
                    AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
                    // The toggle decides from the server's answer at click time, not from the
                    // icon. A null result means no like exists yet, so one is created; otherwise
                    // the row found is deleted.
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else {
                                if (avObject == null) {//为空表示没有点赞
                                    admireArticle(article, holder);
                                } else {
                                    //可以删除的前提是存在,非空
                                    cancleAdmireArticle(avObject, holder);
                                }
                            }
                        }
                    });

                }

            }
        });
        /**
         * 点击收藏按钮
         */
        holder.mLlCollect.setOnClickListener(new View.OnClickListener() {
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
                    // Same click-time lookup as for likes: with no CollectRelation row the article
                    // is collected, otherwise the row found is deleted.
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else {
                                if (avObject == null) {
                                    //收藏
                                    collectArticle(article, holder);
                                } else {
                                    //如果已收藏那么把收藏取消
                                    cancleCollectArticle(avObject, holder);
                                }
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * Deletes the given like row. On success it shows the unliked icon, lowers the shown count
     * (for example "5" becomes "4") and posts a CollectEvent. On failure it restores the liked
     * icon. The busy flag is cleared after either outcome.
     */
    private void cancleAdmireArticle(AVObject avObject, final MyViewHolder viewHolder) {
        if (!isRunningAdmire) {
            isRunningAdmire = true;
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                        viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) -1)+"");
                        EventBus.getDefault().post(new CollectEvent());
                    } else {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    }
                    isRunningAdmire = false;
                }
            });
        }
    }

    /**
     * Saves a new AdmireRelation linking the current user to the article. On success the icon
     * turns liked, the shown count rises (for example "5" becomes "6") and a CollectEvent is
     * posted. On failure the unliked icon is restored. Calls made while the flag is set do
     * nothing.
     */
    private void admireArticle(AVObject article, final MyViewHolder viewHolder) {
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
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                        isRunningAdmire = false;
                    } else {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                        // Integer.parseInt requires the count text to be a plain integer, as
                        // onBindViewHolder writes it.
                        viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) +1)+"");
                        isRunningAdmire = false;
                        EventBus.getDefault().post(new CollectEvent());
                    }
                }
            });
        }

    }

    /**
     * Saves a new CollectRelation for the current user and article. The flag is cleared first in
     * the callback, before any icon or count update. Success raises the shown collect count by one
     * and posts a CollectEvent.
     */
    private void collectArticle(AVObject article, final MyViewHolder holder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            AVUser user = AVUser.getCurrentUser();
            AVObject collectRelation = new AVObject("CollectRelation");
            collectRelation.put("user", user);
            collectRelation.put("article_id", article);
            collectRelation.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    isRunningCollect = false;
                    if (e != null) {
                        T.s("收藏失败,请检查网络");
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                    } else {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                        holder.mTvCollectCount.setText((Integer.parseInt(holder.mTvCollectCount.getText().toString())+1)+"");
                        EventBus.getDefault().post(new CollectEvent());
                    }
                }
            });
        }
    }

    /**
     * Deletes the given collect row. On success it shows the uncollected icon, lowers the shown
     * count by one and posts a CollectEvent. On failure it restores the collected icon.
     */
    private void cancleCollectArticle(AVObject avObject, final MyViewHolder holder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    isRunningCollect = false;
                    if (e == null) {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                        holder.mTvCollectCount.setText((Integer.parseInt(holder.mTvCollectCount.getText().toString())-1)+"");
                        EventBus.getDefault().post(new CollectEvent());
                    } else {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                }
            });
        }
    }

    /**
     * Receives the row's bound position and the object id of the article at that index in list.
     */
    public interface OnItemClick {
        void onClick(int position, String objectId);
    }
}
