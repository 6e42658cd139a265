/*
 * Shows an entry's albums as a grid of cards. The owning screen supplies AVObject albums through
 * setData for a fresh page and setMore for later pages. Each bind writes the name and picture
 * count straight from the album. Unless no-picture mode is on, it then asks the server for that
 * album's most recently updated AlbumPic and loads its url as the cover. Because that answer comes
 * back later, the cover view's tag ties it to the album the row shows at that moment.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.GalleryDetailActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.utils.DpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 百科条目的相册网格：每项是一个AlbumClass，显示名称、图片数和最新一张图片作封面，点击打开相册。
 * 哪个条目、官方还是用户相册由页面查询时决定
 */
public class WikiGalleryListAdapter extends RecyclerView.Adapter<WikiGalleryListAdapter.VH> {

    private Context mContext;
    private List<AVObject> mList = new ArrayList<>();
    private int size;

    public WikiGalleryListAdapter(Context context, boolean isOffical, String object, String id) {
        mContext = context;
        // Pixel edge of the square cover: covers are resized to 160dp by 160dp and centre-cropped.
        size = DpUtils.Dp2Px(context, 160);
    }

    /**
     * Replaces all albums; an empty list clears the grid.
     */
    public void setData(List<AVObject> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the current albums without touching them.
     */
    public void setMore(List<AVObject> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.item_wiki_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final AVObject album = mList.get(position);
        holder.mTvName.setText(album.getString("name"));
        holder.mTvCount.setText(album.getInt("piccount") + "张照片");
        // A recycled row may still have a Picasso load running for its previous album; cancelling
        // it and resetting the placeholder keeps the old cover from showing.
        Picasso.with(mContext).cancelRequest(holder.mIvCover);
        holder.mIvCover.setImageResource(R.drawable.placeholder);
        // 行被复用时只写回仍显示这个相册的行
        holder.mIvCover.setTag(album.getObjectId());
        if (!App.isNoPicMode()) {
            AVQuery<AVObject> query = new AVQuery<>("AlbumPic");
            query.whereEqualTo("albumclass", AVObject.createWithoutData("AlbumClass", album.getObjectId()));
            // Newest picture first, with only its url field, so the first result is the cover;
            // getFirstInBackground answers in a later callback, possibly after the row was
            // rebound.
            query.orderByDescending("updatedAt");
            query.selectKeys(Arrays.asList("url"));
            query.getFirstInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject pic, AVException e) {
                    // pic is null when the album has no pictures or the query failed, and then the
                    // placeholder stays.
                    if (pic != null && album.getObjectId().equals(holder.mIvCover.getTag())) {
                        Picasso.with(mContext).load(pic.getString("url")).resize(size, size).centerCrop()
                                .placeholder(R.drawable.placeholder).into(holder.mIvCover);
                    }
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album, passing its id and name.
                GalleryDetailActivity.start(mContext, album.getObjectId(), album.getString("name"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView mIvCover;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_count)
        TextView mTvCount;

        VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
