/*
 * Shows comments on a picture. Each AVObject is turned into its toString JSON and parsed by Gson
 * into a PicCommentEntity. Rows then show the avatar, name and content and, for replies, a quoted
 * parent line. setData clears and then reuses setMoreData, so fresh loads and further pages are
 * parsed the same way and each call redraws once. getReplyInfo hands the page the parsed entity at
 * a position so it can target a reply.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.PicCommentEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片评论列表：AlbumPicComment（已include author和parent_id）按AVObject.toString()的JSON读成PicCommentEntity。
 * 回复显示被回复的评论；点击头像打开作者主页，点击一行由页面进入回复
 */
public class PicCommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<PicCommentEntity> mList = new ArrayList<>();

    public PicCommentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Clearing first and then delegating keeps a fresh load and a later page on the same parsing
     * path.
     */
    public void setData(List<AVObject> list) {
        mList.clear();
        setMoreData(list);
    }

    public void setMoreData(List<AVObject> list) {
        // Each object's JSON must match PicCommentEntity's fields. One Gson instance serves the
        // whole batch.
        Gson gson = new Gson();
        for (AVObject object : list) {
            mList.add(gson.fromJson(object.toString(), PicCommentEntity.class));
        }
        notifyDataSetChanged();
    }

    /**
     * 被点击的一行，页面回复它
     */
    public PicCommentEntity getReplyInfo(int position) {
        // position must be a valid row index in the current list.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_pic_comment, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        PicCommentEntity.ServerData data = mList.get(position).getServerData();
        final PicCommentEntity.Author author = data.getAuthor();
        // Author data is present only when the query included it. Otherwise the row falls back to
        // the placeholder avatar, an empty name and no avatar click, which also clears what a
        // recycled row showed.
        if (author != null && author.getServerData() != null) {
            Picasso.with(mContext).load(author.getServerData().getIcon()).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
            holder.mTvUsername.setText(author.getServerData().getUsername());
            holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherPageActivity.start(mContext, author.getObjectId());
                }
            });
        } else {
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
            holder.mTvUsername.setText("");
            holder.mIvAvatar.setOnClickListener(null);
        }
        holder.mTvContent.setText(data.getContent());

        // A parent with loaded server data marks this row as a reply.
        PicCommentEntity parentComment = data.getParent_id();
        if (parentComment != null && parentComment.getServerData() != null) {
            PicCommentEntity.ServerData parentData = parentComment.getServerData();
            PicCommentEntity.Author parentAuthor = parentData.getAuthor();
            // The @name prefix is dropped when the parent's author was not included. For example,
            // author N with content C gives 回复@N: C, and without the author it gives 回复: C.
            String name = parentAuthor == null || parentAuthor.getServerData() == null ? "" : "@" + parentAuthor.getServerData().getUsername();
            holder.mTvParent.setText("回复" + name + ": " + (parentData.getContent() == null ? "" : parentData.getContent()));
            holder.mTvParent.setVisibility(View.VISIBLE);
        } else {
            // Hidden here so a recycled row that quoted a parent does not keep the quote.
            holder.mTvParent.setVisibility(View.GONE);
        }
        return view;
    }

    static class VH {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_content)
        TextView mTvContent;
        @BindView(R.id.tv_parent)
        TextView mTvParent;

        VH(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
