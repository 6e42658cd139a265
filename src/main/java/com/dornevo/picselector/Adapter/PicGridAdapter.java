/*
 * Backs a three-column picture grid in which each cell shows a square thumbnail and a toggle for
 * selecting it. The selected list is passed in by the caller and only read here; changes go
 * through the PicSelectedListener, and the grid's check numbers follow the order of that list.
 * Cells are square, a third of the screen width on each side. getView sizes new cells and reuses
 * old ones through a ViewHolder tag. refreshData swaps the whole picture list, and
 * notifyDataSetChangedAt lets a caller flip one visible cell's check icons without rebinding the
 * grid.
 */
package com.dornevo.picselector.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.PicSelectedListener;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.R;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends BaseAdapter {

    private static final int MASK_COLOR = 0x8F000000;
    private Context mContext;
    private List<PicInfo> mPicInfos;
    private List<PicInfo> mSelectedList;
    private PicSelectedListener mListener;
    /**
     * Cell side in pixels: screen width divided by 3 with integer truncation, e.g. 1080 gives 360
     * and 1081 also gives 360.
     */
    private int width;
    /**
     * Stays 0 until setHeight runs, then equals width; getView calls setHeight on each newly
     * inflated cell before requesting its image.
     */
    private int height;
    /**
     * Upper bound on the selected list size; a tap on an unchecked cell is refused with a toast
     * once the size equals it.
     */
    private int maxcount;


    public PicGridAdapter(Context context, List<PicInfo> selectedList, int screenwidth, PicSelectedListener listener,int maxcount) {
        width = screenwidth / 3;
        this.maxcount = maxcount;
        mSelectedList = selectedList;
        mListener = listener;
        mContext = context;
        mPicInfos = new ArrayList<>();
    }

    /**
     * Toggles only the check, uncheck and mask views of the given cell; it touches neither data
     * list nor the number label, so those must be updated separately.
     */
    public void notifyDataSetChangedAt(View view, boolean isSelected) {
        ImageView iv_checked= (ImageView) view.findViewById(R.id.iv_check);
        ImageView iv_uncheck=(ImageView) view.findViewById(R.id.iv_uncheck);
        View mask = view.findViewById(R.id.view_mask);
        if (isSelected) {
            iv_checked.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
            iv_uncheck.setVisibility(View.GONE);

        } else {
            iv_checked.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            iv_uncheck.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getCount() {
        return mPicInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mPicInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, viewGroup, false);
            setHeight(view);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PicSelector.getLoadConfig().getImageLoader().displayImage(mContext, mPicInfos.get(position).getPhotoPath(), holder.pic, width, height);
        // Selection is tested with the list's contains and indexOf, so it depends on PicInfo
        // equality. The label is the 1-based pick order, e.g. the third selected picture shows 3.
        if (mSelectedList.contains(mPicInfos.get(position))) {
            holder.iv_uncheck.setVisibility(View.GONE);
            holder.tv_check.setVisibility(View.VISIBLE);
            holder.tv_check.setText((mSelectedList.indexOf(mPicInfos.get(position)) + 1) + "");
        } else {
            holder.tv_check.setVisibility(View.GONE);
            holder.iv_uncheck.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind because a recycled cell may now show another
        // position. The visible uncheck icon, not the list, decides whether this tap selects or
        // deselects.
        holder.fl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.iv_uncheck.getVisibility()==View.VISIBLE)
                {
                    if(mSelectedList.size()==maxcount)
                        Toast.makeText(mContext,"最多选择"+maxcount+"张图片",Toast.LENGTH_SHORT).show();
                    else {
                        holder.iv_uncheck.setVisibility(View.GONE);
                        holder.tv_check.setVisibility(View.VISIBLE);
                        mListener.onSelected(mPicInfos.get(position));
                        // The label is read after the listener call, so it shows the list size at
                        // that moment; e.g. with 2 already selected it shows 3 if the listener
                        // appended this picture.
                        holder.tv_check.setText(mSelectedList.size()+"");
                    }
                }
                else
                {
                    holder.tv_check.setVisibility(View.GONE);
                    holder.iv_uncheck.setVisibility(View.VISIBLE);
                    mListener.onCancelSelected(mPicInfos.get(position));
                    // A full rebind renumbers the remaining checked cells, because removing one
                    // pick shifts the order of every later pick.
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public void refreshData(List<PicInfo> picInfos) {
        mPicInfos.clear();
        mPicInfos.addAll(picInfos);
        PicGridAdapter.this.notifyDataSetChanged();
    }

    /**
     * Forces square AbsListView params of width by width and records that height for later image
     * requests.
     */
    public void setHeight(View v) {
        height = width;
        AbsListView.LayoutParams para;
        para = new AbsListView.LayoutParams(width, height);
        v.setLayoutParams(para);
    }


    public static class ViewHolder {
        public ImageView pic;
        public View mask;
        public ImageView iv_checked;
        public ImageView iv_uncheck;
        public View rootView;
        public View fl_check;
        public TextView tv_check;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.pic = (ImageView) rootView.findViewById(R.id.pic);
            this.mask=rootView.findViewById(R.id.view_mask);
            this.iv_checked = (ImageView) rootView.findViewById(R.id.iv_check);
            this.iv_uncheck=(ImageView) rootView.findViewById(R.id.iv_uncheck);
            this.fl_check=rootView.findViewById(R.id.fl_check);
            this.tv_check=(TextView)rootView.findViewById(R.id.tv_check);
        }

    }
}
