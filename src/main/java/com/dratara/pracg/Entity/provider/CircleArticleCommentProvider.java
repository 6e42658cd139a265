package com.dratara.pracg.Entity.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratara.pracg.Entity.CircleArticleCommentEntity;
import com.dratara.pracg.R;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 帖子页的评论行。CircleArticleCommentEntity 不带数据，所以没有可绑定的内容。
 */
public class CircleArticleCommentProvider extends ItemViewProvider<CircleArticleCommentEntity, CircleArticleCommentProvider.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_circle_article_comment, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CircleArticleCommentEntity entity) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
