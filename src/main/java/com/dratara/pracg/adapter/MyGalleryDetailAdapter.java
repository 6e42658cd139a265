/*
 * Shows a grid of square thumbnails for the comic images held by the shared ComicReadManager, with
 * an optional footer view after the last image. getItemCount and getItemViewType both read the
 * manager's current data count, so the footer always sits at the position equal to that count.
 * onAttachedToRecyclerView uses the same type check to make the footer span a full grid row.
 * Tapping a thumbnail opens ComicReadActivity at that item's adapter position, which equals the
 * manager's data index because the footer can only come last.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.ComicReadActivity;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.T;

public class MyGalleryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private View mFootView;
    private String suffix = "?imageView/1/w/400/h/400/q/50/format/png";

    private ComicReadManager mReadManager;

    /**
     * Edge length in pixels, used both for each thumbnail's layout params and for the Picasso
     * resize.
     */
    private int size;

    public static final int TYPE_FOOT = 0;
    public static final int TYPE_BODY = 1;

    public MyGalleryDetailAdapter(Context context, int size, boolean isOther) {
        mContext = context;
        this.size = size;
        // Rebuilds the query suffix so the requested width and height both equal size; for size
        // 300 it reads ?imageView/1/w/300/h/300/q/50/format/jpg.
        suffix = "?imageView/1/w/" + size + "/h/" + size + "/q/50/format/jpg";
        mReadManager = ComicReadManager.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 images and a footer, position 10 is TYPE_FOOT and positions 0 to 9 are
        // TYPE_BODY; with no footer every position is a body.
        return mFootView != null && position == mReadManager.getDataCount() ? TYPE_FOOT : TYPE_BODY;
    }

    /**
     * Only stores the view; it takes effect the next time the list asks for counts and view types.
     */
    public void addFootView(View footview) {
        this.mFootView = footview;
        T.l("addFootView " + getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_FOOT:
                // Wraps the stored footer view itself rather than inflating a layout.
                holder = new FootVH(mFootView);
                break;
            case TYPE_BODY:
                holder = new VH(LayoutInflater.from(mContext).inflate(R.layout.gallery_detail_item2, parent, false));
                break;

        }


        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {


        if (getItemViewType(position) != TYPE_FOOT) {
            final VH holder = (VH) vh;
            // Body positions map straight onto the manager's data index, since the footer, if
            // present, follows all items.
            final ComicAlbumEntity entity = mReadManager.getData(position);

            // Layout params are set to size by size on every bind so each cell is square; the cast
            // requires the image's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
            llp.width = size;
            llp.height = size;
            holder.iv.setLayoutParams(llp);
            // The suffix is appended to the image URL, and Picasso then resizes and center-crops
            // the result to exactly size by size.
            Picasso.with(mContext).load(entity.getImgurl() + suffix).resize(size, size).centerCrop().into(holder.iv);

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the index reflects the holder's
                    // current place even if items moved after binding.
                    ComicReadActivity.start(mContext, holder.getAdapterPosition());
                }
            });
        }


    }

    @Override
    public int getItemCount() {

        // Adds one slot for the footer when one is set.
        return mFootView != null ? mReadManager.getDataCount() + 1 : mReadManager.getDataCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The footer spans the whole row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes every column, for example all 3 in a 3-span grid, so it
                    // sits on its own row; each image takes one column.
                    return getItemViewType(position) == TYPE_FOOT ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

    }

    public static class VH extends RecyclerView.ViewHolder {
        private ImageView iv;

        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    public static class FootVH extends RecyclerView.ViewHolder {

        public FootVH(View itemView) {
            super(itemView);
        }

    }

}
