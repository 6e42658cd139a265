/*
 * Binds the header row of the short-comment section. It inflates the title layout and sets a fixed
 * title on every bind, so none of the entity's fields are read.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.R;
import com.dratara.pracg.mvp.m.AnimCommentParentEntity;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 短评部分的父 Item：只显示部分标题，它下面是各条短评。
 */
public class AnimCommentParentProvider extends ItemViewProvider<AnimCommentParentEntity, AnimCommentParentProvider.ViewHolder> {

    public AnimCommentParentProvider(Activity context) {
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // This uses the title-only layout, not the section layout with a container, because the
        // short comments are separate items below it.
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AnimCommentParentEntity entity) {
        // The title is set on each bind, so any recycled holder shows the same text.
        holder.mTvTitle.setText("短评");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
