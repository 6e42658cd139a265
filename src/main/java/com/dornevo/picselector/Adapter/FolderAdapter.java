/*
 * Feeds a list view of picture folders. Each row shows the folder name, a square cover image
 * loaded through the image loader configured on PicSelector, and, on every row except the first,
 * the folder's photo count. Rows reuse inflated views through a ViewHolder kept in the view's tag.
 * The adapter holds its own list, and refreshdata replaces that list's contents wholesale.
 */
package com.dornevo.picselector.Adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevo.picselector.Entity.PicfolderInfo;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    private DisplayMetrics dm;
    /**
     * Assigned only in the constructor, so refreshdata copies entries into it instead of keeping
     * the caller's list; later changes to the caller's list do not show until the next refresh.
     */
    private List<PicfolderInfo> allFolderList;

    public FolderAdapter(Context context, DisplayMetrics dm){
        allFolderList=new ArrayList<>();
        this.mContext=context;
        this.dm=dm;
    }

    @Override
    public int getCount() {
        return allFolderList.size();
    }

    @Override
    public Object getItem(int i) {
        return allFolderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears, adds, then notifies once, so the view redraws with exactly the new entries; an empty
     * list leaves zero rows.
     */
    public void refreshdata(List<PicfolderInfo> allFolderList) {
        this.allFolderList.clear();
        this.allFolderList.addAll(allFolderList);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.folder_item, viewGroup, false);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Row 0 never shows a count; other rows show the photo list size followed by a unit
        // suffix, e.g. a folder of 12 photos shows "12张".
        if(position==0)
            vh.tv_picnum.setVisibility(View.GONE);
        else {
            vh.tv_picnum.setVisibility(View.VISIBLE);
            vh.tv_picnum.setText(allFolderList.get(position).getPhotoList().size() + "张");
        }
        vh.tv_foldername.setText(allFolderList.get(position).getFolderName());
        // Square cover request. density is multiplied by 70 before the cast to int, so a density of 3.0
        // gives 210 px.
        PicSelector.getLoadConfig().getImageLoader().displayImage(mContext, allFolderList.get(position).getCoverPhoto().getPhotoPath(), vh.pic,(int)(dm.density*70),(int)(dm.density*70));
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every bind.
     */
    public static class ViewHolder {
        public ImageView pic;
        public View rootView;
        public TextView tv_foldername;
        public TextView tv_picnum;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.pic = (ImageView) rootView.findViewById(R.id.pic);
            this.tv_foldername = (TextView) rootView.findViewById(R.id.tv_foldername);
            this.tv_picnum=(TextView) rootView.findViewById(R.id.tv_picnum);
        }

    }
}
