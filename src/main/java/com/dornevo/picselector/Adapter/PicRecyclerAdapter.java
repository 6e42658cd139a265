/*
 * Shows image files in a grid of square cells, three to a screen width, each with a check area
 * whose badge shows the picture's 1-based place in the selected list. The caller passes in the
 * selected list, and this adapter only reads it. Selection changes go out through
 * PicSelectedListener. Tapping a picture opens PicViewActivity for a result, with all items and
 * the tapped position. The constructor starts with an empty item list, so nothing appears until
 * refreshData is called.
 */
package com.dornevo.picselector.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.PicSelectedListener;
import com.dornevo.picselector.PicViewActivity;
import com.dornevo.picselector.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicRecyclerAdapter extends RecyclerView.Adapter<PicRecyclerAdapter.VH> {
    private static final int MASK_COLOR = 0x8F000000;
    private int width, height;
    /**
     * Adapter-owned list of items, filled only through refreshData.
     */
    private List<PicInfo> mPicInfos;
    /**
     * Shared with the caller; its order sets the number shown on each badge.
     */
    private List<PicInfo> mSelectedList;
    private Activity mContext;
    private PicSelectedListener mListener;
    private static final int REQUEST_VIEW_PIC = 1;
    private int maxcount;

    public PicRecyclerAdapter(Activity context, List<PicInfo> selectedList, int screenwidth, PicSelectedListener listener, int maxcount) {
        // Each cell is a third of the screen width, e.g. 1080 px gives 360 px cells; the same
        // value becomes the height in onCreateViewHolder.
        width = screenwidth / 3;
        this.maxcount = maxcount;
        mSelectedList = selectedList;
        mListener = listener;
        mContext = context;
        mPicInfos = new ArrayList<>();
    }

    public static class VH extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView pic;
        public View mask;
        public ImageView iv_checked;
        public ImageView iv_uncheck;
        public View fl_check;
        public TextView tv_check;

        public VH(View itemView) {
            super(itemView);
            rootView = itemView;
            pic = (ImageView) rootView.findViewById(R.id.pic);
            mask = rootView.findViewById(R.id.view_mask);
            iv_checked = (ImageView) rootView.findViewById(R.id.iv_check);
            iv_uncheck = (ImageView) rootView.findViewById(R.id.iv_uncheck);
            fl_check = rootView.findViewById(R.id.fl_check);
            tv_check = (TextView) rootView.findViewById(R.id.tv_check);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
        // Cells are square; height is first set here, and binding only follows holder creation, so
        // the resize in onBindViewHolder always has it.
        height = width;
        view.setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(width, height));
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH vh, final int position) {
        // Picasso loads from the file path, then resizes and centre-crops so the picture fills the
        // square cell.
        Picasso.with(mContext).load(new File(mPicInfos.get(position).getPhotoPath())).resize(width, height).centerCrop().into(vh.pic);
        if (mSelectedList.contains(mPicInfos.get(position))) {
            vh.iv_uncheck.setVisibility(View.GONE);
            vh.tv_check.setVisibility(View.VISIBLE);
            // The badge is the index in the selected list plus one, e.g. the first selected
            // picture shows 1.
            vh.tv_check.setText(mSelectedList.indexOf(mPicInfos.get(position)) + 1 + "");
        } else {
            vh.tv_check.setVisibility(View.GONE);
            vh.iv_uncheck.setVisibility(View.VISIBLE);
        }
        vh.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PicViewActivity.class);
                // getAdapterPosition is read when the tap happens, not the position given at bind
                // time, so the index still holds if items have moved since.
                intent.putExtra("p", vh.getAdapterPosition());
                // Passes a new ArrayList, which the Parcelable list extra requires, holding every
                // item, not only the selected ones.
                intent.putParcelableArrayListExtra("data", new ArrayList<>(mPicInfos));
                mContext.startActivityForResult(intent, REQUEST_VIEW_PIC);
            }
        });
        vh.fl_check.setOnClickListener(new View.OnClickListener() { //选中
            @Override
            public void onClick(View v) {
                // The unchecked icon's visibility decides whether this tap selects or deselects.
                if (vh.iv_uncheck.getVisibility() == View.VISIBLE) {
                    // Selection stops once the selected list holds maxcount items; deselecting is
                    // never blocked.
                    if (mSelectedList.size() == maxcount) {
                        Toast.makeText(mContext, "最多选择" + maxcount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new File(mPicInfos.get(vh.getAdapterPosition()).getPhotoPath());
                    vh.iv_uncheck.setVisibility(View.GONE);
                    vh.tv_check.setVisibility(View.VISIBLE);
                    mListener.onSelected(mPicInfos.get(vh.getAdapterPosition()));
                    // The badge takes the selected list's size as read after onSelected returns.
                    vh.tv_check.setText(mSelectedList.size() + "");
                } else {
                    vh.tv_check.setVisibility(View.GONE);
                    vh.iv_uncheck.setVisibility(View.VISIBLE);
                    mListener.onCancelSelected(mPicInfos.get(vh.getAdapterPosition()));
                    // Rebinds every still-selected item that is in this grid, so its badge is
                    // worked out again from indexOf. E.g. once the listener has removed the first
                    // of three, the other two change from 2 and 3 to 1 and 2.
                    for (PicInfo i : mSelectedList) {
                        int index = mPicInfos.indexOf(i);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPicInfos.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * show only after another call.
     */
    public void refreshData(List<PicInfo> picInfos) {
        mPicInfos.clear();
        mPicInfos.addAll(picInfos);
        notifyDataSetChanged();
    }
}
