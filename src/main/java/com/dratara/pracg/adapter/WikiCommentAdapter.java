/*
 * Binds already-parsed wiki comments into rows showing the avatar, name, formatted time and
 * content, plus a quoted parent line when the comment references another. setData replaces the
 * list and setMore appends to it, and each redraws the whole list. Row taps go to the optional
 * OnItemClick with the comment's id and author name. Avatar taps open the author's page.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.WikiCommentEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科评论列表：头像、用户名、时间、内容，引用了父评论的显示父评论。
 * 点击一行把这条评论的id和作者名交给页面去回复，点击头像打开作者主页。
 * type（0动画 1漫画 2虚拟人物 3现实人物）由页面决定查询哪类评论，行的显示与它无关
 */
public class WikiCommentAdapter extends RecyclerView.Adapter<WikiCommentAdapter.VH> {

    private Context mContext;
    /**
     * The adapter's own list. setData copies the given items into it, so the caller's list can be
     * reused.
     */
    private List<WikiCommentEntity> mList = new ArrayList<>();
    /**
     * Optional. While it is null, a row tap does nothing.
     */
    private OnItemClick mItemClickListener;

    public WikiCommentAdapter(Context context, int type) {
        mContext = context;
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setData(List<WikiCommentEntity> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setMore(List<WikiCommentEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.item_wiki_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final WikiCommentEntity entity = mList.get(position);
        Picasso.with(mContext).load(entity.getIcon()).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        holder.mTvUsername.setText(entity.getUsername());
        // A null time leaves the field blank instead of formatting null.
        holder.mTvTime.setText(entity.getTime() == null ? "" : TimeFormat.format(entity.getTime()));
        holder.mTvContent.setText(entity.getContent());
        if (entity.isReference()) {
            // A missing parent name or content becomes empty text. For example, name N and content
            // C give 回复@N: C, and without a name 回复: C.
            String name = entity.getParent_username() == null ? "" : "@" + entity.getParent_username();
            String content = entity.getParent_content() == null ? "" : entity.getParent_content();
            holder.mTvParent.setText("回复" + name + ": " + content);
            holder.mTvParent.setVisibility(View.VISIBLE);
        } else {
            // Hidden here so a recycled holder that showed a quote does not keep it.
            holder.mTvParent.setVisibility(View.GONE);
        }
        // Listeners are rebound on every bind so they capture this row's entity, not the one a
        // recycled holder showed before.
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, entity.getUserid());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(entity.getObjectid(), entity.getUsername());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClick {
        /**
         * id is the comment's object id and username is its author's name, so the page can address
         * the reply.
         */
        void onItemClick(String id, String username);
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_content)
        TextView mTvContent;
        @BindView(R.id.tv_parent)
        TextView mTvParent;

        VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
