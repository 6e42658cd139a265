/*
 * Shows a gallery's pictures as a RecyclerView list in which position 0 is always an upload tile
 * and each later position p shows picture p-1. setData replaces the picture list and setMore
 * appends to it. Both hand the same list to the BigpicMannager singleton, so tapping picture p-1
 * opens it there at that index. The upload tile forwards taps to an optional
 * OnUploadClickListener.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.GalleryAlbumPicEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.views.BigpicMannager;

import java.util.ArrayList;
import java.util.List;

public class WikiGalleryDetailAdapter extends RecyclerView.Adapter<WikiGalleryDetailAdapter.VH> {
    private List<AVObject> mList = new ArrayList<>();
    private Context mContext;
    private int size;
    private OnUploadClickListener mUploadClickListener;

    public void setUploadClickListener(OnUploadClickListener uploadClickListener) {
        mUploadClickListener = uploadClickListener;
    }

    public WikiGalleryDetailAdapter(Context context) {
        mContext = context;
        // Edge in pixels for the square thumbnails: 100 dp converted by DpUtils, used with
        // centerCrop so each picture fills a size by size box.
        size = DpUtils.Dp2Px(mContext, 100.0F);
    }

    @Override
    public WikiGalleryDetailAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.gallery_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if (position == 0) {
            holder.iv.setImageResource(R.drawable.ic_upload_img);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps made before a listener is set are ignored.
                    if (mUploadClickListener != null) {
                        mUploadClickListener.onClick();
                    }
                }
            });
        } else {
            // Each bind turns the AVObject into JSON via toString and parses it with Gson into
            // GalleryAlbumPicEntity to reach the picture URL. Position 3, for example, reads mList
            // index 2.
            GalleryAlbumPicEntity galleryAlbumPicEntity = new Gson().fromJson(mList.get(position - 1).toString(), GalleryAlbumPicEntity.class);
            Picasso.with(mContext).load(galleryAlbumPicEntity.getServerData().getUrl()).resize(size, size).centerCrop().into(holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BigpicMannager.getInstance().show(mContext, position - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the upload tile, so an empty list still yields 1 item.
        return mList.size() + 1;
    }

    public void setData(List<AVObject> list) {
        this.mList.clear();
        this.mList.addAll(list);
        // The viewer gets the adapter's own list, so the indices passed to show match mList.
        BigpicMannager.getInstance().setData(mList);
        notifyDataSetChanged();
    }

    public void setMore(List<AVObject> list) {
        this.mList.addAll(list);
        BigpicMannager.getInstance().setData(mList);
        notifyDataSetChanged();
    }
    /**
     * Callback for taps on the upload tile at position 0.
     */
    public interface OnUploadClickListener {
        void onClick();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private ImageView iv;

        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
