/*
 * Renders the episodes (anime) or chapters (comic) of an entry as a row of chips built fresh on
 * every bind. onBindViewHolder sets the title from isAnim, clears the container, and chooses
 * between the no-data text and the "all" link. It then inflates one chip per episode, and a tap on
 * a chip opens that episode's URL in WebviewActivity. The entry id and isAnim from the constructor
 * are also what ChooseChapterActivity receives.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.R;
import com.dratara.pracg.activity.ChooseChapterActivity;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.utils.T;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 条目详情中的剧集（动画）或章节（漫画）：一行可横向滑动的标题，点开观看/阅读地址，"全部"打开选集页。
 */
public class AnimEpisodeProvider extends ItemViewProvider<AnimEpisodeEntity, AnimEpisodeProvider.ViewHolder> {
    private Activity mContext;
    private String id;
    /**
     * True selects the episode wording and tells the chapter chooser the entry is an anime.
     */
    private boolean isAnim;

    public AnimEpisodeProvider(Activity context, String id, boolean isAnim) {
        mContext = context;
        this.id = id;
        this.isAnim = isAnim;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_section, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AnimEpisodeEntity entity) {
        holder.mTvTitle.setText(isAnim ? "剧集" : "章节");
        // Chips are added on every bind, so clearing first keeps a recycled holder from stacking
        // the previous entity's chips.
        holder.mLlContainer.removeAllViews();
        // A row is empty when flagged empty, when the list is null, or when it has zero episodes.
        // In each case only the no-data text is shown and the "all" link is hidden.
        boolean empty = entity.isEmpty() || entity.getEpisodeList() == null || entity.getEpisodeList().isEmpty();
        holder.mTvNodata.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.mTvSelectall.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Set before the early return; in the empty case the link is GONE, so it cannot be tapped.
        holder.mTvSelectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseChapterActivity.start(mContext, id, isAnim);
            }
        });
        if (empty) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (AnimEpisodeEntity.Episode episode : entity.getEpisodeList()) {
            // Inflated with the container as parent but not attached, so the chip gets the
            // container's layout params and is added explicitly at the end of the loop.
            TextView tv = (TextView) inflater.inflate(R.layout.item_wiki_chip, holder.mLlContainer, false);
            // An episode with null server data still gets a chip, with an empty title.
            final AnimEpisodeEntity.ServerData data = episode.getServerData();
            tv.setText(data == null ? "" : data.getTitle());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 没有地址的剧集点击无反应
                    if (data != null && data.getBody() != null && !T.e(data.getBody().getUrl())) {
                        WebviewActivity.start(mContext, data.getBody().getUrl());
                    }
                }
            });
            // Chips are appended in list order.
            holder.mLlContainer.addView(tv);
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
