/*
 * Shows only the section title for reference products, using the plain title layout. Binding sets
 * that fixed text and nothing else.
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
import com.dratara.pracg.mvp.m.RefrenceProductEntity;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 条目详情中的参考产品部分。实体不带数据，只显示部分标题。
 */
public class RefProductProvider extends ItemViewProvider<RefrenceProductEntity, RefProductProvider.ViewHolder> {

    public RefProductProvider(Activity context) {
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RefrenceProductEntity entity) {
        // The text is fixed and does not come from the entity.
        holder.mTvTitle.setText("参考产品");
    }

    /**
     * Holds only the title view from item_wiki_title.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
