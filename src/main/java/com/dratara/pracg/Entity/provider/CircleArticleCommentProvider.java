/*
 * Shows one comment on a post, reusing CommentArticleReplyProvider's holder and binding and adding
 * a tap on the whole row that opens all replies to that comment. It is built with a null activity
 * and takes the activity from the RecyclerView's context when holders are created. That context
 * therefore has to be an Activity, and it is set before any bind uses it.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratara.pracg.Entity.ArticleCommentEntity;
import com.dratara.pracg.activity.AllArticleCommentReplyActivity;

/**
 * 帖子页的一条评论：绑定与评论的回复相同（头像打开用户页，"回复"回复这一条），点这一行打开它的全部回复。
 * 帖子页不传页面进来，用列表所在的页面。
 */
public class CircleArticleCommentProvider extends CommentArticleReplyProvider {

    public CircleArticleCommentProvider() {
        // The activity is not known yet; onCreateViewHolder fills it in.
        super(null);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This must happen before the parent's binding, which uses mContext for Picasso and every
        // listener. The cast throws if the list's context is not an Activity.
        mContext = (Activity) parent.getContext();
        return super.onCreateViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ArticleCommentEntity entity) {
        super.onBindViewHolder(holder, entity);
        // The avatar and "reply" keep the listeners set by the parent bind; only taps elsewhere on
        // the row reach this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllArticleCommentReplyActivity.start(mContext, entity.getObjectid());
            }
        });
    }
}
