/*
 * Binds one "someone followed you" notification. It shows the following user's name, their avatar
 * taken from the "icon" field, and the notification time, and a tap on the user area opens that
 * user's page. All user data comes from the AVUser carried by the entity.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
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
import com.dratara.pracg.Entity.FollowMessageEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.T;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 消息列表中"有人关注了你"的一行，点击打开关注者的主页。
 */
public class FollowProvider extends ItemViewProvider<FollowMessageEntity, FollowProvider.ViewHolder> {
    /**
     * Used for Picasso loads and to start OtherPageActivity.
     */
    private Activity mContext;

    public FollowProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_follow_message, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FollowMessageEntity entity) {
        // Dereferenced without a null check, so every entity must carry its operating user. It is
        // final so the click listener can read its object id.
        final AVUser user = entity.getOperateUser();
        // The time is shown as the entity's string as is; it is not formatted from a Date as in
        // the reply providers.
        holder.mTvCreatetime.setText(entity.getTime());
        holder.mTvOperateUsername.setText(user.getUsername());
        // Read from the user's custom "icon" field. When T.e is true for it, the placeholder is
        // shown instead of a load.
        String icon = user.getString("icon");
        if (T.e(icon)) {
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
        } else {
            Picasso.with(mContext).load(icon).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        }
        // The listener sits on the wrapping ll_operateuser, so the whole user area, not only the
        // avatar, is tappable.
        holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, user.getObjectId());
            }
        });
    }

    /**
     * Four views bound by id from item_follow_message.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_operateuser)
        LinearLayout ll_operateuser;
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_operate_username)
        TextView mTvOperateUsername;
        @BindView(R.id.tv_createtime)
        TextView mTvCreatetime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
