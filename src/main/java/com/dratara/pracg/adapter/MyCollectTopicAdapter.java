/*
 * Shows a list of collection records, where each row's "article_id" pointer supplies the article
 * and a parallel string list supplies the body text by position. Binding a row fills text, images
 * and counters at once, then starts background queries on CollectRelation and AdmireRelation to
 * pick the collect and like icons. Each row is tagged with its article id, and a callback that
 * finds a different tag on the row drops its result. Taps on collect or like first look up the
 * current user's relation, then create or delete it, adjust the shown counter and post a
 * CollectEvent. Two adapter-wide flags allow only one collect write and one like write in flight
 * at a time.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class MyCollectTopicAdapter extends RecyclerView.Adapter<MyCollectTopicAdapter.MyViewHolder> {
    /**
     * Collection records, one per row; each must carry an "article_id" object whose "author"
     * object is also set, since binding reads both without null checks.
     */
    private List<AVObject> list;
    private Activity mContext;
    private String mObjID;
    /**
     * Body text per row, read at the same position as list, so it must hold at least as many
     * entries as list.
     */
    private List<String> contentData;
    /**
     * Pixel size for the article thumbnail's rounded corners, computed once from 110dp.
     */
    private int size;
    /**
     * Pixel edge of the square author avatar, computed once from 35dp.
     */
    private int size2;
    /**
     * Shared by every row: while a like save or delete is pending, a like tap on any row is
     * ignored.
     */
    private boolean isRunningAdmire;
    /**
     * Same guard as isRunningAdmire, but for collect saves and deletes.
     */
    private boolean isRunningCollect;

    private OnItemClick mOnItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    /**
     * mObjID is the object id of the user who owns the list; binding compares it with the
     * logged-in user to decide whether the collect icon needs a server lookup.
     */
    public MyCollectTopicAdapter(List<AVObject> list, MyTopicActivity mTopicActivity, List<String> contentData, String mObjID) {
        this.list = list;
        this.mContext = mTopicActivity;
        this.mObjID = mObjID;
        this.contentData = contentData;
        size = DpUtils.Dp2Px(mContext, 110.0F);
        size2 = DpUtils.Dp2Px(mContext, 35.0F);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_topic_list, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count comes from list alone; contentData is never consulted here.
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row object is the collection record, and the article it points to is what the row
        // displays.
        final AVObject article = list.get(position).getAVObject("article_id");

        final MyViewHolder viewHolder = holder;
        // The article id is stored as the row's tag so that async callbacks can detect whether the
        // holder has since been rebound to another article.
        final String boundArticleId = article.getObjectId();
        viewHolder.itemView.setTag(boundArticleId);
        viewHolder.mTvTitleCircle.setText(article.getString("title"));
        viewHolder.mTvContentCircle.setText(contentData.get(position));
        String imageUrl = "";//处理图片
        // Only the first entry of the article's "image" array is used; if reading it throws a
        // JSONException the URL stays empty and the thumbnail is hidden below.
        try {
            imageUrl = article.getJSONArray("image").getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            viewHolder.mIvContentCircle.setVisibility(View.VISIBLE);
            ImageLoader.loadwithRoundConer(mContext, imageUrl, viewHolder.mIvContentCircle, size);
        } else {
            viewHolder.mIvContentCircle.setVisibility(View.GONE);
        }
        AVObject author = article.getAVObject("author");
        String username = author.getString("username");
        String iconUrl = author.getString("icon");
        viewHolder.mTvUserCircle.setText(username);
        // The avatar is resized to size2 by size2 pixels and center-cropped, with one placeholder
        // drawable shown while loading and another on failure.
        Picasso.with(mContext).load(iconUrl).placeholder(R.drawable.placeholder_avatar).error(R.drawable.placeholder)
                .resize(size2, size2).centerCrop().into(viewHolder.mIvUserCircle);
        Date createdAt = article.getCreatedAt();
        String time = TimeFormat.format(createdAt);
        viewHolder.mTvTimeCircle.setText(time);
        // The counters are written as plain integers because the collect and like handlers later
        // parse this text back with Integer.parseInt.
        viewHolder.mTvCommentCount.setText(article.getInt("reply") + "");
        viewHolder.mTvAdmireCount.setText(article.getInt("admire") + "");
        viewHolder.mTvCollectCount.setText(article.getInt("collect") + "");
        final String type = article.getString("type");
        if (type.equals("精华")) {
            viewHolder.mIvEssence.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvEssence.setVisibility(View.GONE);
        }
        String istop = article.getString("istop");
        // When both badges show, this one gets a 10-pixel left margin (setMargins takes pixels) to
        // sit apart from the other; alone it gets none.
        if (istop.equals("置顶")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (type.equals("精华")) {
                layoutParams.setMargins(10, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            viewHolder.mIvIsTop.setLayoutParams(layoutParams);
            viewHolder.mIvIsTop.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            viewHolder.mIvIsTop.setVisibility(View.INVISIBLE);
        }

        //当前用户即列表所属用户时直接显示已收藏，否则通过查询网络设置收藏状态的图标
        if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(mObjID)) {
            viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
        } else {
            AVQuery<AVObject> queryUser = new AVQuery<>("CollectRelation");
            queryUser.whereEqualTo("user", AVUser.getCurrentUser());
            AVQuery<AVObject> queryArticle = new AVQuery<>("CollectRelation");
            queryArticle.whereEqualTo("article_id", article);
            AVQuery<AVObject> query2 = AVQuery.and(Arrays.asList(queryUser, queryArticle));
            query2.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    // Drops the result if the article id was null or the holder now shows another
                    // article, so a late reply cannot set an icon on the wrong row.
                    if (boundArticleId == null || !boundArticleId.equals(viewHolder.itemView.getTag())) return;
                    if (e == null) {
                        // Any matching relation counts as collected; on a query error the icon is
                        // left unchanged.
                        if (avObjects.size() != 0) {
                            viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                        } else {
                            viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                        }
                    }
                }
            });
        }

        //通过查询网络，设置此时点赞状态的图标
        AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
        queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
        AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
        queryAdmireArticle.whereEqualTo("article_id", article);
        AVQuery<AVObject> queryAnd2 = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
        queryAnd2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                // Same stale-row guard as in the collect lookup above.
                if (boundArticleId == null || !boundArticleId.equals(viewHolder.itemView.getTag())) return;
                // An error, a null list or an empty list all show the unselected icon.
                if (e != null || list == null || list.size() == 0) {
                    viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);//如果当前用户没有对此文章点赞过
                } else {//如果当前用户已经对此文章点赞过
                    viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                }
            }
        });

        viewHolder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleArticleActivity2017.start(mContext, article.getObjectId(), true);
                // The listener reports the position captured at bind time and the collection
                // record's object id, not the article's.
                if (mOnItemClick != null) mOnItemClick.onClick(position, list.get(position).getObjectId());
            }
        });

        viewHolder.mLlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user the tap opens the login screen instead of touching the
                // server.
                if (AVUser.getCurrentUser() == null) {//未登录时跳转到登录页
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.s("请先登录");
                } else {//此时用户已经登录，此时查询用户对此文章的收藏状态
                    AVQuery<AVObject> queryCollectUser = new AVQuery<>("CollectRelation");
                    queryCollectUser.whereEqualTo("user", AVUser.getCurrentUser());
                    AVQuery<AVObject> queryCollectArticle = new AVQuery<>("CollectRelation");
                    queryCollectArticle.whereEqualTo("article_id", article);
                    AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryCollectUser, queryCollectArticle));
                    // The state is queried again on each tap rather than read from the icon, so
                    // the choice between save and delete follows the server's record.
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else {
                                if (avObject == null) {
                                    // A null result with no error means no relation exists for
                                    // this user and article, so the tap collects.
                                    collectArticle(article, holder);//如果当前用户没有收藏过，此时点击可以收藏
                                } else {//如果当前用户收藏过，此时点击可以取消收藏
                                    cancleCollectArticle(avObject, holder);
                                }
                            }
                        }
                    });
                }

            }

        });

        //分享操作
        viewHolder.mIvShareCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image URL is read again at tap time, with the same empty fallback as when
                // binding.
                String imageUrl = "";//处理图片
                try {
                    imageUrl = article.getJSONArray("image").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shares the article's id, title and first image, or an empty string when that
                // image could not be read.
                ShareUtils.share(mContext, article.getObjectId(), article.getString("title"), imageUrl, ShareUtils.ShareType.Article);
            }
        });

        //每个条目的点击事件
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same article screen as the comment tap, but passes false instead of
                // true as the last argument.
                CircleArticleActivity2017.start(mContext, article.getObjectId(), false);
                if (mOnItemClick != null) mOnItemClick.onClick(position, list.get(position).getObjectId());
            }
        });

        //点赞操作
        viewHolder.mLlAdmire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same login redirect as for collect.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.s("请先登录");
                } else {//如果此时用户处于登录状态
                    //查询当前用户喜欢过该文章没有
                    AVQuery<AVObject> queryAdmireUser = new AVQuery<>("AdmireRelation");
                    queryAdmireUser.whereEqualTo("user", AVUser.getCurrentUser());
                    AVQuery<AVObject> queryAdmireArticle = new AVQuery<>("AdmireRelation");
                    queryAdmireArticle.whereEqualTo("article_id", article);
                    AVQuery<AVObject> queryAnd = AVQuery.and(Arrays.asList(queryAdmireUser, queryAdmireArticle));
                    queryAnd.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                            } else {
                                if (avObject == null) {//服务器中没有查询到点赞记录
                                    // No like record found, so this tap adds one.
                                    admireArticle(article, holder);
                                } else {
                                    cancleAdmireArticle(avObject, holder);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Saves a new AdmireRelation linking the current user to the article; the icon and counter
     * change only after the save callback.
     */
    private void admireArticle(final AVObject article, final MyViewHolder viewHolder) {
        // If another like write is pending anywhere in the list, this tap does nothing.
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
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);//如果因为网络原因，保存失败，则将状态设置回未点赞
                        // The flag is reset in each branch, so a failed save does not block later
                        // taps.
                        isRunningAdmire = false;
                    } else {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);//操作成功后，将点赞的背景设置为选中状态
                        isRunningAdmire = false;
                        // The counter is derived from the shown text, for example "12" becomes
                        // "13"; it does not re-read the article's stored "admire" value.
                        viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) + 1) + "");
                        EventBus.getDefault().post(new CollectEvent());

                    }
                }
            });
        }
    }

    /**
     * Deletes the found like record and, on success, lowers the shown counter by one, for example
     * "13" becomes "12".
     */
    private void cancleAdmireArticle(AVObject avObject, final MyViewHolder viewHolder) {
        if (!isRunningAdmire) {
            isRunningAdmire = true;
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);//将点赞背景 设置为正常状态
                        viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) - 1) + "");
                        EventBus.getDefault().post(new CollectEvent());
                    } else {
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);//如果因为网络原因删除失败，就将此时点赞设置回选中状态
                    }
                    // Reset after either outcome, so the next like tap on any row is accepted.
                    isRunningAdmire = false;
                }
            });
        }
    }

    /**
     * Mirrors admireArticle for CollectRelation, with its own in-flight flag.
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
                    // Cleared before handling the result, so both success and failure free the
                    // guard.
                    isRunningCollect = false;
                    if (e != null) {
                        T.s("收藏失败,请检查网络");
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);//如果因为网络原因，保存失败，则将状态设置回未收藏

                    } else {
                        // Adds one to the shown collect counter, for example "4" becomes "5".
                        holder.mTvCollectCount.setText((Integer.parseInt(holder.mTvCollectCount.getText().toString()) + 1) + "");
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);//操作成功后，将收藏的背景设置为选中状态
                        EventBus.getDefault().post(new CollectEvent());
                    }
                }
            });
        }
    }

    /**
     * Deletes the found collect record; on success the icon returns to unselected and the counter
     * drops by one.
     */
    private void cancleCollectArticle(AVObject avObject, final MyViewHolder holder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    // Cleared first, as in collectArticle, so a failed delete still allows a
                    // retry.
                    isRunningCollect = false;
                    if (e == null) {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);//将收藏背景 设置为正常状态
                        holder.mTvCollectCount.setText((Integer.parseInt(holder.mTvCollectCount.getText().toString()) - 1) + "");
                        EventBus.getDefault().post(new CollectEvent());
                    } else {
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);//如果因为网络原因删除失败，就将收藏设置为选中状态
                    }
                }
            });
        }
    }

    /**
     * Holds the row views; each annotated field is filled when the constructor binds it to the
     * inflated item layout.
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
            // Binding happens once per holder; onBindViewHolder assumes all of these fields are
            // already set.
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Receives the row position and the collection record's object id after a tap on the whole row
     * or its comment area.
     */
    public interface OnItemClick {
        void onClick(int position, String objectId);
    }
}
