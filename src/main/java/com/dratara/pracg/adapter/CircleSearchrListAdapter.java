/*
 * List adapter for circle search results, backed by the caller's list of circle objects. Each row
 * shows the banner image, or a placeholder in no-picture mode, and the name. The subscriber count
 * is fetched asynchronously on every bind by counting CircleGroup_UserRelation rows whose group
 * points to the circle.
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.utils.GlideRoundTransform;

import java.util.List;

/**
 * 圈子搜索结果：背景图、名称和订阅人数。getItem返回圈子的objectId，由页面打开CircleDetailsActivity
 */
public class CircleSearchrListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AVObject> list;

    public CircleSearchrListAdapter(Context context, List<AVObject> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position).getObjectId();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final VH holder;
        // Standard convertView reuse: a new row gets a holder stored in its tag, and a recycled
        // row takes its holder back from the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_animation_circle_listview, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        final AVObject circle = list.get(position);
        if (App.isNoPicMode()) {
            holder.mIvCircle.setImageResource(R.drawable.placeholder_circle);
        } else {
            // CenterCrop runs first and rounding with radius 6 second, so the corners are cut from
            // the cropped image.
            Glide.with(mContext)
                    .load(circle.getString("banner"))
                    .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 6))
                    .placeholder(R.drawable.placeholder_circle)
                    .into(holder.mIvCircle);
        }
        holder.mTvTitle.setText(circle.getString("name"));
        // Clears a count left over from a recycled row until the new count arrives.
        holder.mTvCount.setText("");
        // 行被复用时只写回仍显示这个圈子的行
        holder.mTvCount.setTag(circle.getObjectId());
        // One count query per bind, so scrolling back to a row issues it again.
        AVQuery<AVObject> query = new AVQuery<>("CircleGroup_UserRelation");
        query.whereEqualTo("group", circle);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                // The tag check drops results for rows that have since been rebound to another
                // circle; on error the count stays empty.
                if (e == null && circle.getObjectId().equals(holder.mTvCount.getTag())) {
                    holder.mTvCount.setText(count + "人订阅");
                }
            }
        });
        return view;
    }

    static class VH {
        @BindView(R.id.iv_item_animation_circle)
        ImageView mIvCircle;
        @BindView(R.id.tv_item_animation_title)
        TextView mTvTitle;
        @BindView(R.id.tv_item_animation_count)
        TextView mTvCount;

        VH(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
