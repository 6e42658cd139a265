/*
 * Renders a circle's post list with one extra leading row for the circle's introduction. Adapter
 * position p therefore maps to index p-1 in both list and descData. Topic rows read the post from
 * each record's target field and fill in the title, badges, the description text, the first image,
 * the author, the time and the counts. Tapping a row opens the post and then notifies the optional
 * OnItemClick. setIntroduction redraws only the header.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ImageLoader;
import com.dratara.pracg.utils.TimeFormat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 圈子详情里的帖子列表。位置0是圈子简介，位置i（i≥1）是list[i-1]：一条TRCircleArticle，帖子在target里（已include作者）。
 * descData[i-1]是该帖去掉标签的正文。点击一行打开帖子，并把位置和TRCircleArticle的id交给OnItemClick
 */
public class NewestTopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: the header sits only at position 0, and topics fill every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TOPIC = 1;

    /**
     * Shared with the caller, not copied. The caller must notify the adapter after changing list
     * or descData.
     */
    private List<AVObject> list;
    private Activity mContext;
    private List<String> descData;
    private String introduction;
    private OnItemClick mOnItemClick;
    /**
     * Pixel sizes converted once from 80 dp for the post image and 24 dp for the author avatar.
     */
    private int imageSize, avatarSize;

    public NewestTopicListAdapter(List<AVObject> list, Activity activity, List<String> descData) {
        this.list = list;
        this.mContext = activity;
        this.descData = descData;
        imageSize = DpUtils.Dp2Px(activity, 80);
        avatarSize = DpUtils.Dp2Px(activity, 24);
    }

    /**
     * Only position 0 is redrawn, because the introduction appears nowhere else.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
        notifyItemChanged(0);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_TOPIC;
    }

    @Override
    public int getItemCount() {
        // One more than the record count to make room for the header, so an empty list still shows
        // the introduction row.
        return list.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderVH(inflater.inflate(R.layout.item_topic_introduction, parent, false));
        }
        return new TopicVH(inflater.inflate(R.layout.item_newest_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HeaderVH) {
            ((HeaderVH) viewHolder).mTvIntroduction.setText(introduction == null ? "" : introduction);
            return;
        }
        TopicVH holder = (TopicVH) viewHolder;
        final AVObject item = list.get(position - 1);
        final AVObject article = item.getAVObject("target");

        holder.mTvTitle.setText(article.getString("title"));
        // A badge shows only when its field equals the exact text. Any other value or null hides
        // it, which also resets badges on recycled rows.
        holder.mTvEssence.setVisibility("精华".equals(article.getString("type")) ? View.VISIBLE : View.GONE);
        holder.mTvIsTop.setVisibility("置顶".equals(article.getString("istop")) ? View.VISIBLE : View.GONE);
        // descData may be shorter than list. For example, with 3 records and 2 descriptions,
        // position 3 (index 2) gets empty text instead of an out-of-range read.
        String desc = position - 1 < descData.size() ? descData.get(position - 1) : null;
        holder.mTvContent.setText(desc == null ? "" : desc.trim());

        String imageUrl = firstImage(article);
        // Visibility is set in both branches because a recycled holder may have shown another
        // post's image.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.mIvContent.setVisibility(View.GONE);
        } else {
            holder.mIvContent.setVisibility(View.VISIBLE);
            ImageLoader.loadwithRoundConer(mContext, imageUrl, holder.mIvContent, imageSize);
        }

        final AVObject author = article.getAVObject("author");
        // Without an included author, the row cancels any pending avatar load so a late result for
        // an earlier post cannot land here. It also clears the name and the avatar click.
        if (author != null) {
            Picasso.with(mContext).load(author.getString("icon")).resize(avatarSize, avatarSize).centerCrop()
                    .placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
            holder.mTvUsername.setText(author.getString("username"));
            holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherPageActivity.start(mContext, author.getObjectId());
                }
            });
        } else {
            Picasso.with(mContext).cancelRequest(holder.mIvAvatar);
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
            holder.mTvUsername.setText("");
            holder.mIvAvatar.setOnClickListener(null);
        }
        // A missing creation date leaves the time blank instead of passing null to TimeFormat.
        holder.mTvTime.setText(article.getCreatedAt() == null ? "" : TimeFormat.format(article.getCreatedAt()));
        // Counts appear in a fixed order: replies, likes, collections. For example, 3, 10 and 2
        // give 评论 3 · 赞 10 · 收藏 2.
        holder.mTvCounts.setText("评论 " + article.getInt("reply") + " · 赞 " + article.getInt("admire") + " · 收藏 " + article.getInt("collect"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post opens first. The callback then gets the adapter position, header
                // included, and the record's own id rather than the post's id.
                CircleArticleActivity2017.start(mContext, article.getObjectId(), false);
                if (mOnItemClick != null) mOnItemClick.onClick(position, item.getObjectId());
            }
        });
    }

    /**
     * 帖子image数组的第一张，没有时为空
     */
    private static String firstImage(AVObject article) {
        JSONArray images = article.getJSONArray("image");
        // A null or empty array gives an empty string, which onBindViewHolder treats as no image.
        if (images == null || images.length() == 0) return "";
        try {
            return images.getString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * index is the adapter position, one more than the record's index in list.
     */
    public interface OnItemClick {
        void onClick(int index, String id);
    }

    static class HeaderVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_introduction)
        TextView mTvIntroduction;

        HeaderVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class TopicVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_essence)
        TextView mTvEssence;
        @BindView(R.id.tv_istop)
        TextView mTvIsTop;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_content)
        TextView mTvContent;
        @BindView(R.id.iv_content)
        ImageView mIvContent;
        @BindView(R.id.iv_avatar)
        ImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_counts)
        TextView mTvCounts;

        TopicVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
