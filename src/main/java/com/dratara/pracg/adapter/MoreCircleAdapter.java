/*
 * Fills a list of circle rows from AVObjects, each row showing a rounded banner image, the
 * circle's name and a subscriber count. getView inflates a row once, keeps its views in a
 * MoreCircleViewHolder stored as the view's tag, and reuses that holder when the list hands back a
 * recycled view. The count comes from a per-row background count query on
 * CircleGroup_UserRelation. The label is cleared first and is filled only if the row still shows
 * the same circle when the result arrives.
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
import com.dratara.pracg.utils.GlideRoundTransform;

import java.util.List;

public class MoreCircleAdapter extends BaseAdapter {

    private Context mContext;
    private List<AVObject> list;


    public MoreCircleAdapter(Context mContext, List<AVObject> finalItemData) {
        this.mContext = mContext;
        this.list = finalItemData;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the circle's object id string, not the AVObject itself.
        return list.get(i).getObjectId();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MoreCircleViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_animation_circle_listview, null);
            holder = new MoreCircleViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MoreCircleViewHolder) view.getTag();
        }

        AVObject CircleInfo = list.get(i);
        String logoUrl = CircleInfo.getString("banner");
        String title = CircleInfo.getString("name");

        // 加载圈子背景图片
        Glide.with(mContext)
                .load(logoUrl)
                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 6))
                .placeholder(R.drawable.placeholder_circle)
                .into(holder.ivItemAnimationCircle);

        // 查询圈子订阅人数
        AVQuery<AVObject> query = new AVQuery<>("CircleGroup_UserRelation");
        query.whereEqualTo("group", CircleInfo);
        // Tags the count label with this row's circle so a late callback can tell whether the
        // recycled row now belongs to another circle.
        holder.tvItemAnimationCount.setTag(CircleInfo);
        // Clears any count left over from the circle this recycled row showed before.
        holder.tvItemAnimationCount.setText("");
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException avException) {
                // On error the label stays empty. A count of 12 shows as "12人订阅".
                if (avException == null && holder.tvItemAnimationCount.getTag() == CircleInfo) {
                    holder.tvItemAnimationCount.setText(count + "人订阅");
                }
            }
        });


        // 加载圈子标题
        holder.tvItemAnimationTitle.setText(title);

        return view;
    }


    /**
     * Holds the three row views, filled by the binding when constructed.
     */
    static class MoreCircleViewHolder {
        @BindView(R.id.iv_item_animation_circle)
        ImageView ivItemAnimationCircle;
        @BindView(R.id.tv_item_animation_title)
        TextView tvItemAnimationTitle;
        @BindView(R.id.tv_item_animation_count)
        TextView tvItemAnimationCount;

        MoreCircleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
