/*
 * Renders one article row in a multi-type RecyclerView list and wires up its taps.
 * onCreateViewHolder inflates the row, and VH binds its views. onBindViewHolder fills text, images
 * and counts from a MainListItemEntity. For a signed-in user it then runs background queries on
 * the CollectRelation and AdmireRelation tables to choose the collect and like icons. Tapping like
 * or collect looks up the user's relation record for the article, then creates or deletes it and
 * updates the icon and displayed count. Each holder records its current entity in mBound, and
 * callbacks check it before touching the row, so a recycled row never shows another article's
 * result.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dratara.pracg.Entity.MainListItemEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ImageLoader;
import com.dratara.pracg.utils.ShareUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

/**
 * One instance serves every row of this type, so its fields, including the two running flags, are
 * shared by all rows.
 */
public class MainListItemProvider extends ItemViewProvider<MainListItemEntity, MainListItemProvider.VH> {


    private Activity mContext;
    /**
     * Pixel size of the content image, computed once from 110 in the constructor and passed to
     * ImageLoader on every bind.
     */
    private int size;
    /**
     * Pixel edge of the square avatar, computed from 35. Picasso resizes and center-crops the icon
     * to it.
     */
    private int size2;
    /**
     * True while a like save or delete is in flight. While it is set, a like tap on any row is
     * dropped after its lookup returns, with no message.
     */
    private boolean isRunningAdmire;
    /**
     * Same as isRunningAdmire, but for collect saves and deletes.
     */
    private boolean isRunningCollect;

    /**
     * Told the entity's index and id after a tap on the content or comment area has started the
     * article screen.
     */
    private OnItemClick mOnItemClick;

    public interface OnItemClick {
        public void onClick(int index,String id);
    }

    public MainListItemProvider(@NonNull Activity context, OnItemClick onItemClick) {
        mContext = context;
        mOnItemClick = onItemClick;
        size = DpUtils.Dp2Px(mContext,110);
        size2 = DpUtils.Dp2Px(mContext,35);
    }


    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed only so the layout's root params are resolved.
        View root = inflater.inflate(R.layout.item_circle_listview, parent, false);
        return new VH(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final VH holder, @NonNull final MainListItemEntity entity) {
        // Set first, so callbacks started by earlier binds of this recycled holder see a different
        // entity and drop their results.
        holder.mBound = entity;

        // The else branch matters because holders are reused: a row that showed an image must hide
        // it when rebound to an entity for which T.e reports true.
        if (!T.e(entity.getImage())){
            holder.mIvContentCircle.setVisibility(View.VISIBLE);
            ImageLoader.loadwithRoundConer(mContext,entity.getImage(), holder.mIvContentCircle,size);
        }else {
            holder.mIvContentCircle.setVisibility(View.GONE);
        }
        // The placeholder shows until the avatar loads. Picasso cancels any earlier request into
        // the same ImageView, so a recycled row does not get the old row's avatar.
        Picasso.with(mContext).load(entity.getIcon()).resize(size2,size2).centerCrop().placeholder(R.drawable.placeholder_avatar).into(holder.mIvUserCircle);
        holder.mTvContentCircle.setText(entity.getContent());
        holder.mTvTitleCircle.setText(entity.getTitle());
        holder.mTvTimeCircle.setText(entity.getTime());
        holder.mTvUserCircle.setText(entity.getAuthorName());
        // Counts are written as bare decimal text. The like and collect handlers parse this text
        // back to adjust it, so it must stay a plain integer.
        holder.mTvCommentCount.setText(entity.getComment_count()+"");
        holder.mTvCollectCount.setText(entity.getCollect_count()+"");
        holder.mTvAdmireCount.setText(entity.getAdmire_count()+"");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Elite rows get a 10 px left margin on the badge; other rows get no margin. INVISIBLE
        // rather than GONE keeps the badge's space, so the row layout does not shift between the
        // two cases.
        if (entity.isElite()){

            lp.setMargins(10, 0, 0, 0);
            holder.mMIvEssence.setLayoutParams(lp);
            holder.mMIvEssence.setVisibility(View.VISIBLE);
        }else {

            lp.setMargins(0, 0, 0, 0);
            holder.mMIvEssence.setLayoutParams(lp);
            holder.mMIvEssence.setVisibility(View.INVISIBLE);
        }

        holder.mRlBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OtherPageActivity.start(mContext,entity.getAuthorId());

            }
        });

        // Opens the article with false as the last argument, then reports the opened row to the
        // host. The comment area below does the same with true.
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CircleArticleActivity2017.start(mContext, entity.getId(), false);
                mOnItemClick.onClick(entity.getIndex(),entity.getId());

            }
        });

        holder.mIvShareCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String imageUrl = entity.getIcon();

                // The author's icon URL is used as the share image.
                ShareUtils.share(mContext, entity.getId(), entity.getTitle(), imageUrl, ShareUtils.ShareType.Article);

            }
        });


        /*
         * 如果当前未登录
         * 则全部显示为未点赞未收藏
         * */

        if (AVUser.getCurrentUser() == null) {
            //显示未收藏
            holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
            //显示未点赞
            holder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
        } else {

            // The article is referenced by a pointer built from its id alone, so the article
            // itself is never fetched.
            AVQuery<AVObject> query1 = new AVQuery<>("CollectRelation");
            query1.whereEqualTo("user", AVUser.getCurrentUser());
            //CollectRelation表里的ArticleId字段的值与article相同
            AVQuery<AVObject> query2 = new AVQuery<>("CollectRelation");
            query2.whereEqualTo("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));

            //将上面两个查询通过and的方式，结合成的一个新查询，只有同时满足上面两个查询条件的记录，才会被查询出来
            AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));

            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Drops the result if the holder was rebound while the query ran. The check
                    // compares by identity, so a rebind to the same entity instance still accepts
                    // it.
                    if (holder.mBound != entity) {
                        return;
                    }

                    // A failed query is shown the same way as no record, so a network error leaves
                    // the icon in its not-collected state.
                    if (e != null || list == null || list.size() == 0) {
                        //显示未收藏
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                    } else {
                        //显示已收藏
                        holder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                }
            });

            /*======================点赞=============================*/

            AVQuery<AVObject> query3 = new AVQuery<>("AdmireRelation");
            query3.whereEqualTo("user", AVUser.getCurrentUser());
            //AdmireRelation表里的ArticleId字段的值与当前article相同
            AVQuery<AVObject> query4 = new AVQuery<>("AdmireRelation");
            query4.whereEqualTo("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));

            //将上面两个查询通过and的方式，结合成的一个新查询，只有同时满足上面两个查询条件的记录，才会被查询出来
            AVQuery<AVObject> query200 = AVQuery.and(Arrays.asList(query3, query4));

            query200.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (holder.mBound != entity) {
                        return;
                    }

                    // Same rule as for collect: an error, a null list or an empty list all count
                    // as not liked.
                    if (e != null || list == null || list.size() == 0) {
                        //显示未点赞
                        holder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                    } else {
                        //显示已点赞
                        holder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    }
                }
            });
        }


        holder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CircleArticleActivity2017.start(mContext, entity.getId(), true);
                mOnItemClick.onClick(entity.getIndex(),entity.getId());

            }
        });

        holder.mLlAdmire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (AVUser.getCurrentUser() != null) {
                    //判断是否已赞

                    AVQuery<AVObject> query5 = new AVQuery<>("AdmireRelation");
                    query5.whereEqualTo("user", AVUser.getCurrentUser());
                    //AdmireRelation表里的ArticleId字段的值与当前article相同
                    AVQuery<AVObject> query6 = new AVQuery<>("AdmireRelation");
                    query6.whereEqualTo("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));

                    //将上面两个查询通过and的方式，结合成的一个新查询，只有同时满足上面两个查询条件的记录，才会被查询出来
                    AVQuery<AVObject> query20 = AVQuery.and(Arrays.asList(query5, query6));
                    // getFirstInBackground yields at most one record. The icon and count change
                    // only after the server answers, not at tap time.
                    query20.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            // On error nothing has started yet, so neither the icon nor
                            // isRunningAdmire is touched.
                            if (e != null) {
                                //提示网络错误
                                T.s("网络错误");
                                return;
                            }
                            // The found record is handed over directly, so the cancel path can
                            // delete it without a second query.
                            if (avObject == null) {
                                //当赞表里未存在,即当前未点赞,此时再赞并显示已赞
                                admireArticle(entity ,holder);
                            } else {
                                //取消点赞
                                cancleAdmireArticle(avObject, holder);
                            }
                        }
                    });
                } else {
                    // Signed-out taps go to the login screen. The like is not remembered for after
                    // login.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.sInfo("请先登录");
                }


            }
        });

        holder.mLlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (AVUser.getCurrentUser() != null) {


                    AVQuery<AVObject> query1 = new AVQuery<>("CollectRelation");
                    query1.whereEqualTo("user", AVUser.getCurrentUser());
                    //CollectRelation表里的ArticleId字段的值与当前article相同
                    AVQuery<AVObject> query2 = new AVQuery<>("CollectRelation");
                    query2.whereEqualTo("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));

                    //将上面两个查询通过and的方式，结合成的一个新查询，只有同时满足上面两个查询条件的记录，才会被查询出来
                    AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
                    query.getFirstInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e != null) {
                                //提示网络错误
                                T.s("网络错误");
                                return;
                            }
                            // Same branching as the like handler: no record means collect, and a
                            // found record is deleted.
                            if (avObject == null) {
                                //当前未收藏,此时收藏并显示已收藏
                                collectArticle(entity, holder);
                            } else {
                                //取消收藏
                                cancleCollectArticle(avObject, holder);
                            }
                        }
                    });
                } else {
                    //提示请先登录
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    T.sInfo("请先登录");
                }
            }
        });
    }

    /*
    * 点赞文章
    * */
    private void admireArticle(final MainListItemEntity entity ,final VH viewHolder) {
        // Any call that arrives while another like save or delete is running, on any row, returns
        // here and does nothing.
        if (!isRunningAdmire) {
            isRunningAdmire = true;
            // The new record holds the same user and article_id pointers that the queries filter
            // on, so the next lookup for this row finds it.
            final AVUser user = AVUser.getCurrentUser();
            AVObject admires = new AVObject("AdmireRelation");
            admires.put("user", user);
            admires.put("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));
            admires.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // On failure the icon is reset and the flag is cleared, so later taps work
                    // again.
                    if (e != null) {
                        T.s("点赞失败,请检查网络");
                        if (viewHolder.mBound == entity) {
                            viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                        }
                        isRunningAdmire = false;
                        return;
                    }
                    // Example: a displayed count of "4" becomes "5". This happens only if the row
                    // still shows this entity.
                    if (viewHolder.mBound == entity) {
                    //显示已点赞
                    viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) + 1) + "");
                    }
                    isRunningAdmire = false;
                    // Runs after every successful save, even if the row has since been rebound,
                    // because it uses only entity.
                    UserOperation.like(entity.getId(),entity.getTitle(),entity.getAuthorId());
                }
            });
        }
    }

    /*
    * 取消文章点赞
    * */

    private void cancleAdmireArticle(AVObject avObject,final VH viewHolder) {

        if (!isRunningAdmire) {
            isRunningAdmire = true;
            // This method receives the record rather than the entity, so the holder's current
            // entity is captured here. The callback compares it with mBound to detect a rebind.
            final MainListItemEntity bound = viewHolder.mBound;
            //点过赞再点赞就取消赞
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {

                    // The empty branch leaves a rebound row alone, but the flag below is still
                    // cleared.
                    if (viewHolder.mBound != bound) {
                        // The row now shows another article.
                    } else if (e == null) {
                        // Example: a count shown as "5" becomes "4". The icon changes to not-liked
                        // only after the delete succeeds.
                        viewHolder.mTvAdmireCount.setText((Integer.parseInt(viewHolder.mTvAdmireCount.getText().toString()) - 1) + "");
                        //显示未点赞
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan);
                    } else {
                        //显示已点赞
                        viewHolder.mIvLikeCircle.setImageResource(R.drawable.dianzan_xuanzhong);
                    }
                    // Cleared on every path, so the next like tap is not ignored.
                    isRunningAdmire = false;
                }
            });
        }
    }

    /**
     * Mirrors cancleAdmireArticle, using the collect flag, count and icon.
     */
    private void cancleCollectArticle(AVObject avObject,final VH viewHolder) {
        if (!isRunningCollect) {
            //收藏过再点击就取消收藏
            isRunningCollect = true;
            final MainListItemEntity bound = viewHolder.mBound;
            avObject.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(AVException e) {

                    if (viewHolder.mBound != bound) {
                        // The row now shows another article.
                    } else if (e == null) {
                        // Example: a collect count shown as "3" becomes "2" once the delete
                        // succeeds.
                        viewHolder.mTvCollectCount.setText((Integer.parseInt(viewHolder.mTvCollectCount.getText().toString()) - 1) + "");
                        //显示未收藏
                        viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                    } else {
                        //显示已收藏
                        viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                    isRunningCollect = false;
                }
            });
        }
    }

    /**
     * Follows the same steps as admireArticle, but on CollectRelation records and guarded by
     * isRunningCollect.
     */
    private void collectArticle(final MainListItemEntity entity , final VH viewHolder) {
        if (!isRunningCollect) {
            isRunningCollect = true;
            AVUser user = AVUser.getCurrentUser();
            AVObject collects = new AVObject("CollectRelation");
            collects.put("user", user);
            collects.put("article_id", AVObject.createWithoutData("CircleArticle", entity.getId()));
            collects.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        T.s("收藏失败,请检查网络");
                        if (viewHolder.mBound == entity) {
                            //显示未收藏
                            viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucang);
                        }
                        isRunningCollect = false;
                        return;
                    }
                    if (viewHolder.mBound == entity) {
                        //显示已收藏
                        viewHolder.mIvCollectCircle.setImageResource(R.drawable.shoucangxuanzhong);
                    }
                    // On success the flag is cleared before the count is updated.
                    // UserOperation.love then runs whether or not the row still shows entity.
                    isRunningCollect = false;
                    if (viewHolder.mBound == entity) {
                        viewHolder.mTvCollectCount.setText((Integer.parseInt(viewHolder.mTvCollectCount.getText().toString()) + 1) + "");
                    }
                    UserOperation.love(entity.getId(),entity.getTitle(),entity.getAuthorId());
                }
            });
        }
    }

    /**
     * Holds one row's views, filled by ButterKnife, plus the entity the row currently shows.
     */
    public static class VH extends RecyclerView.ViewHolder {

        @BindView(R.id.m_iv_essence)//精
                ImageView mMIvEssence;
        @BindView(R.id.m_iv_istop)//顶
                ImageView mMIvIstop;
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
        @BindView(R.id.rl_bottom)
        LinearLayout mRlBottom;
        @BindView(R.id.ll_content)
        LinearLayout ll_content;
        @BindView(R.id.mView)
        RelativeLayout mMView;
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

        /**
         * The entity last bound to this holder, written by onBindViewHolder and compared by
         * identity in the callbacks. It is null until the first bind.
         */
        MainListItemEntity mBound;

        public VH(View view) {
            super(view);
            // Fills the @BindView fields through the generated binding class. A missing or
            // mistyped view fails here, when the holder is created.
            ButterKnife.bind(this, view);
        }
    }

}
