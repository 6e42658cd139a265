/*
 * Changes only the layout that CommentArticleReplyProvider inflates. The binding, the listeners
 * and the activity given to the constructor are all inherited unchanged.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratara.pracg.R;

/**
 * 帖子评论回复页的头部：被回复的那条评论，绑定与回复相同，下面多一行"全部回复"。
 */
public class CommentArticleHeaderProvider extends CommentArticleReplyProvider {

    public CommentArticleHeaderProvider(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The header layout must still contain every id the parent ViewHolder binds, or
        // ButterKnife fails when the holder is created.
        return new ViewHolder(inflater.inflate(R.layout.item_article_comment_header, parent, false));
    }
}
