/*
 * RecyclerView adapter for the person wiki list. Each row binds a figure object and the
 * description string at the same index. Cover loading, name lookup and opening the detail page are
 * delegated to WikiObjects helpers, and the cover is requested at 60x80 dp converted to pixels.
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

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;

import java.util.List;

/**
 * 人物百科列表：封面、名称和去掉标签的介绍，点击打开人物页。
 * list和descData是页面的两个列表本身，同一位置一一对应，页面改动后notifyDataSetChanged即可显示
 */
class FigureListAdapter extends RecyclerView.Adapter<FigureListAdapter.VH> {

    private Context mContext;
    private List<AVObject> list;
    private List<String> descData;
    private int width, height;

    FigureListAdapter(Context context, List<AVObject> list, List<String> descData) {
        mContext = context;
        this.list = list;
        this.descData = descData;
        // Sizes are converted once here rather than on every bind.
        width = DpUtils.Dp2Px(context, 60);
        height = DpUtils.Dp2Px(context, 80);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.item_figure, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final AVObject figure = list.get(position);
        WikiObjects.loadCover(mContext, WikiObjects.cover(figure), holder.mIvCover, width, height);
        holder.mTvName.setText(WikiObjects.name(figure));
        // descData must be at least as long as list, because getItemCount counts list alone.
        String desc = descData.get(position);
        // A null description shows as empty; otherwise surrounding whitespace is trimmed.
        holder.mTvDesc.setText(desc == null ? "" : desc.trim());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The figure is captured on each bind, so a recycled row's listener opens the
                // figure it currently shows.
                WikiObjects.open(mContext, figure);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView mIvCover;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_desc)
        TextView mTvDesc;

        VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
