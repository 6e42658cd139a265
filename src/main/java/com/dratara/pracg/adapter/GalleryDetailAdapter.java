/*
 * Shows a grid of album picture thumbnails from AVObject records. Each record is parsed into a
 * GalleryAlbumPicEntity with Gson, and Picasso loads it as a square, centre-cropped thumbnail.
 * setData and setMore keep the adapter's list and pass it to the BigpicMannager singleton. A tap
 * on a thumbnail then opens the large-picture view at the same position.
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

public class GalleryDetailAdapter extends RecyclerView.Adapter<GalleryDetailAdapter.VH>{
    private Context mContext;
    private List<AVObject> mList = new ArrayList<>();
    private int size;
    public GalleryDetailAdapter(Context context){
        mContext=context;
        // Thumbnail edge of 100 dp in pixels, used both in the URL request and in Picasso's
        // resize.
        size=DpUtils.Dp2Px(mContext,100);
    }
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.gallery_detail_item,parent,false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        GalleryAlbumPicEntity entity = new Gson().fromJson(mList.get(position).toString(), GalleryAlbumPicEntity.class);
        // Requests a size by size image at quality 20 for the thumbnail.
        String suffix = "?imageView/1/w/" + size + "/h/" + size + "/q/" + 20 + "/format/jpg";
        Picasso.with(mContext).load(entity.getServerData().getUrl()+suffix).resize(size,size).centerCrop().into(holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BigpicMannager.getInstance().show(mContext,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public  void setData(List<AVObject> list){
        mList.clear();
        mList.addAll(list);
        // Handing over the whole list after each change keeps BigpicMannager's positions matching
        // the grid's.
        BigpicMannager.getInstance().setData(mList);
        notifyDataSetChanged();
    }
    public  void setMore(List<AVObject> list){
        mList.addAll(list);
        BigpicMannager.getInstance().setData(mList);
        notifyDataSetChanged();
    }

    public static class VH extends RecyclerView.ViewHolder{
        private ImageView iv;
        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
