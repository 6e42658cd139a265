/*
 * Backs a ListView of mixed search results, wiki entries and circles alike. Each row gets its
 * cover, name and type label through WikiObjects. The description comes from a field that differs
 * by class and is stripped of HTML before display.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;

import java.util.List;

/**
 * 搜索结果的一行：封面、名称、类别和简介。保留调用方的列表本身，调用方改动后notifyDataSetChanged即可显示
 */
class WikiSearchAdapter extends BaseAdapter {

    Context mContext;
    private List<AVObject> list;
    private int width, height;

    WikiSearchAdapter(Context context, List<AVObject> list) {
        mContext = context;
        this.list = list;
        // Covers are resized and centre-cropped to 60dp wide by 80dp high.
        width = DpUtils.Dp2Px(context, 60);
        height = DpUtils.Dp2Px(context, 80);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the shared list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH holder;
        // A new row is inflated only when the ListView has none to recycle; the holder rides in
        // the view's tag, so recycled rows skip the view lookups.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_search_result, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        AVObject object = list.get(position);
        WikiObjects.loadCover(mContext, WikiObjects.cover(object), holder.mIvCover, width, height);
        holder.mTvName.setText(WikiObjects.name(object));
        holder.mTvType.setText(WikiObjects.label(object));
        // Circles keep their text in introduction, every other class in description.
        String desc = "CircleGroup".equals(object.getClassName()) ? object.getString("introduction") : object.getString("description");
        desc = HtmlUtils.htmlRemoveTag(desc);
        // Missing text shows as empty rather than leaving a recycled row's previous description.
        holder.mTvDesc.setText(desc == null ? "" : desc.trim());
        return view;
    }

    static class VH {
        @BindView(R.id.iv_cover)
        ImageView mIvCover;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_type)
        TextView mTvType;
        @BindView(R.id.tv_desc)
        TextView mTvDesc;

        VH(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
