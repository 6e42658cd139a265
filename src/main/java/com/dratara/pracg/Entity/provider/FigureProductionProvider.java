/*
 * Shows a person's related works as a row of cells, built on every bind inside the shared section
 * layout. Each data item becomes one cell with its name, a type label and a cover image. The
 * item's class name decides whether a tap opens the anime or the comic entry page.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.mvp.m.ProductionEntity;
import com.dratara.pracg.utils.T;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 人物条目中的相关作品：一行可横向滑动的作品，点开动画或漫画条目。
 */
public class FigureProductionProvider extends ItemViewProvider<ProductionEntity, FigureProductionProvider.ViewHolder> {
    /**
     * Used to inflate cells, load covers and start the entry pages.
     */
    private Activity mContext;

    public FigureProductionProvider(Activity context, String id, boolean isVirtual) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_section, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ProductionEntity entity) {
        holder.mTvTitle.setText("相关作品");
        // For this provider the section's "all" link is always hidden.
        holder.mTvSelectall.setVisibility(View.GONE);
        // Cells are added on every bind, so clearing first keeps a recycled holder from showing
        // the previous person's works.
        holder.mLlContainer.removeAllViews();
        // A row is empty when flagged, when the list is null, or when it has zero items. Only the
        // no-data text shows then.
        boolean empty = entity.isEmpty() || entity.getDatas() == null || entity.getDatas().isEmpty();
        holder.mTvNodata.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final ProductionEntity.DataEntity data : entity.getDatas()) {
            View cell = inflater.inflate(R.layout.item_wiki_cell, holder.mLlContainer, false);
            // Only an exact "WikiAnime" counts as anime; any other class name, including null, is
            // labeled and opened as a comic.
            final boolean isAnim = "WikiAnime".equals(data.getClassname());
            ((TextView) cell.findViewById(R.id.tv_name)).setText(data.getName());
            ((TextView) cell.findViewById(R.id.tv_desp)).setText(isAnim ? "动画" : "漫画");
            ImageView iv = (ImageView) cell.findViewById(R.id.iv);
            // When T.e is true for the icon, the cover placeholder is set directly; otherwise
            // Picasso loads it, cropped to fill the cell.
            if (T.e(data.getIcon())) {
                iv.setImageResource(R.drawable.placeholder_shu);
            } else {
                Picasso.with(mContext).load(data.getIcon()).placeholder(R.drawable.placeholder_shu).fit().centerCrop().into(iv);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAnim) {
                        AnimWikiActivity.start(mContext, data.getId());
                    } else {
                        ComicWikiActivity.start(mContext, data.getId());
                    }
                }
            });
            // Cells are appended in list order.
            holder.mLlContainer.addView(cell);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_selectall)
        TextView mTvSelectall;
        @BindView(R.id.tv_nodata)
        TextView mTvNodata;
        @BindView(R.id.ll_container)
        LinearLayout mLlContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
