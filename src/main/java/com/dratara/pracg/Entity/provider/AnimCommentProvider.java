/*
 * Binds one short review row in an entry's detail list. onCreateViewHolder inflates a layout that
 * holds both the section header and the review body. onBindViewHolder first uses the entity's
 * position to decide whether the header bar shows, and wires the header's all-comments and write
 * links. It then either shows the no-data text or fills in the avatar, name, time and content.
 * Every row bound by one instance shares the entry id and type given at construction, and passes
 * them to the comment activities. Subclasses fix the type through the protected constructor.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVUser;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.FigureCommentActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.activity.WikiCreateCommentActivity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.WikiPosition;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 条目详情中的一条短评。位于头部（或为空）时带上"短评"标题和写短评入口。
 */
public class AnimCommentProvider extends ItemViewProvider<AnimCommmentEntity, AnimCommentProvider.ViewHolder> {
    /**
     * The host activity. It loads images and starts every screen opened from this row.
     */
    private Activity mContext;
    /**
     * Entry id passed unchanged to FigureCommentActivity and WikiCreateCommentActivity.
     */
    private String id;
    // 评论类型：0 动画 1 漫画 2 虚拟人物 3 现实人物，与 WikiCreateCommentActivity 的 type 相同
    private int type;

    /**
     * Defaults type to 0. ComicCommentProvider passes 1 and FigureCommentProvider passes 2 or 3
     * through the protected constructor.
     */
    public AnimCommentProvider(Activity context, String id) {
        this(context, id, 0);
    }

    protected AnimCommentProvider(Activity context, String id, int type) {
        mContext = context;
        this.id = id;
        this.type = type;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_comment_section, parent, false));
    }

    /**
     * Holders are recycled, so every visibility in the layout is set again on each bind rather
     * than only when it changes.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final AnimCommmentEntity entity) {
        WikiPosition position = entity.getWikiPosition();
        // The header shows when the entity is empty, has no position, or is Head or Only; any
        // other position hides it. For example, a lone empty entity shows the header above the
        // no-data text.
        boolean isHead = entity.isEmpty() || position == null || position == WikiPosition.Head || position == WikiPosition.Only;
        holder.mLlHeader.setVisibility(isHead ? View.VISIBLE : View.GONE);
        // 只有人物条目有全部评论页
        holder.mTvAllcomment.setVisibility(type >= 2 ? View.VISIBLE : View.GONE);
        // The listener is attached even while the link is hidden. Since type == 2 becomes the
        // virtual flag, type 3 opens the real-person page, and types 0 and 1 never reach here
        // because the link is GONE.
        holder.mTvAllcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FigureCommentActivity.start(mContext, type == 2, id);
            }
        });
        holder.mTvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor with no current user is sent to the login screen instead of the
                // editor. The trailing 0 is passed to the editor as is.
                if (AVUser.getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    WikiCreateCommentActivity.start(mContext, id, type, 0);
                }
            }
        });

        // An empty entity returns before the body fields are set. Old text in a recycled holder
        // stays in place but is hidden with its container.
        if (entity.isEmpty()) {
            holder.mTvNodata.setVisibility(View.VISIBLE);
            holder.mLlContent.setVisibility(View.GONE);
            return;
        }
        // Both visibilities are reset because the same holder may have shown an empty row before.
        holder.mTvNodata.setVisibility(View.GONE);
        holder.mLlContent.setVisibility(View.VISIBLE);
        holder.mTvUsername.setText(entity.getUsername());
        holder.mTvTime.setText(TimeFormat.format(entity.getUpdatedAt()));
        holder.mTvContent.setText(entity.getContent());
        // When T.e is true for the icon, the placeholder is set directly. Otherwise Picasso loads
        // the icon and shows the same placeholder until it arrives.
        if (T.e(entity.getIcon())) {
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
        } else {
            Picasso.with(mContext).load(entity.getIcon()).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        }
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user page opens only when T.e is false for the user id; otherwise the tap
                // does nothing.
                if (!T.e(entity.getUserid())) {
                    OtherPageActivity.start(mContext, entity.getUserid());
                }
            }
        });
    }

    /**
     * ButterKnife binds all nine views by id, so the inflated layout must contain each one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_header)
        LinearLayout mLlHeader;
        @BindView(R.id.tv_allcomment)
        TextView mTvAllcomment;
        @BindView(R.id.tv_write)
        TextView mTvWrite;
        @BindView(R.id.tv_nodata)
        TextView mTvNodata;
        @BindView(R.id.ll_content)
        LinearLayout mLlContent;
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_content)
        TextView mTvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
