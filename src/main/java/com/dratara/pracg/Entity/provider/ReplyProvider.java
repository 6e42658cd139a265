/*
 * Binds one reply to a wiki comment. The work is done in the package-private static bind, which
 * takes the activity and plain field values instead of an entity. onBindViewHolder only unpacks a
 * WikiCommentEntity into it.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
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
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 百科评论的一条回复：头像、用户名、时间和内容，点头像打开回复者主页。
 */
public class ReplyProvider extends ItemViewProvider<WikiCommentEntity, ReplyProvider.ViewHolder> {
    /**
     * Passed to the static bind for Picasso loads and for opening the user page.
     */
    private Activity mContext;

    public ReplyProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_reply, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WikiCommentEntity entity) {
        bind(mContext, holder, entity.getIcon(), entity.getUsername(), entity.getTime(), entity.getContent(), entity.getUserid());
    }

    /**
     * ReplyHeaderProvider 的头部与回复字段相同，共用这一绑定。
     */
    static void bind(final Activity context, ViewHolder holder, String icon, String username, Date time,
                     String content, final String userid) {
        holder.mTvUsername.setText(username);
        // A null time shows an empty string instead of being formatted.
        holder.mTvTime.setText(time == null ? "" : TimeFormat.format(time));
        holder.mTvContent.setText(content);
        // When T.e is true for the icon, the placeholder is set directly; otherwise Picasso loads
        // it with the same placeholder.
        if (T.e(icon)) {
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
        } else {
            Picasso.with(context).load(icon).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        }
        // userid is final so the listener can capture it. The page opens without a T.e check on
        // it.
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(context, userid);
            }
        });
    }

    /**
     * Public and static so ReplyHeaderProvider can build it around its own header layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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
