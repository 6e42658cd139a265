/*
 * Binds an AnimAlbumEntity into a titled wiki section row. It clears the container, then shows
 * either a no-data text or one chip per AlbumPic, and wires the taps. A chip opens
 * GalleryDetailActivity with that album class id and name. The select-all text opens
 * WikiAlbumActivity with the entry id and type, where the type is chosen once in the constructor
 * from the hosting activity.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.content.Intent;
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
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.WikiAlbumActivity;
import com.dratara.pracg.activity.gallery.GalleryDetailActivity;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 条目详情中的相册：每个相册分类一个标签，点开该相册，"全部"打开图册页。
 */
public class AnimAlbumProvider extends ItemViewProvider<AnimAlbumEntity, AnimAlbumProvider.ViewHolder> {
    private Activity mContext;
    private String id;
    // 图册页的类型：0 动画 1 漫画 2 虚拟人物 3 现实人物
    private int type;

    public AnimAlbumProvider(Activity context, String id) {
        // The public constructor infers the type from the host: a ComicWikiActivity gives 1 and
        // any other host gives 0. Subclasses pass their own type through the protected
        // constructor.
        this(context, id, context instanceof ComicWikiActivity ? 1 : 0);
    }

    protected AnimAlbumProvider(Activity context, String id, int type) {
        mContext = context;
        this.id = id;
        this.type = type;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_section, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AnimAlbumEntity entity) {
        holder.mTvTitle.setText("相册");
        // The views are removed first because a recycled holder still carries the chips of the
        // entity it showed before.
        holder.mLlContainer.removeAllViews();
        // Three cases count as empty: the entity's own flag, a null list and an empty list. Any of
        // them shows the no-data text and hides select-all.
        boolean empty = entity.isEmpty() || entity.getAlbumPics() == null || entity.getAlbumPics().isEmpty();
        holder.mTvNodata.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.mTvSelectall.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The listener is set even when the section is empty, but select-all is then hidden.
        holder.mTvSelectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WikiAlbumActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("p", type);
                mContext.startActivity(intent);
            }
        });
        if (empty) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each chip is inflated against the container without attaching it, so its layout params
        // suit the LinearLayout. The chips are then added in list order.
        for (final AnimAlbumEntity.AlbumPic albumPic : entity.getAlbumPics()) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_wiki_chip, holder.mLlContainer, false);
            tv.setText(albumPic.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryDetailActivity.start(mContext, albumPic.getAlbumClassId(), albumPic.getName());
                }
            });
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
