/*
 * Shows users as avatar plus username and opens that user's page on a row tap. The page fills it
 * with setData for a fresh load and setMore for further pages, and both redraw the list. When
 * isOther is false each row also shows an unfollow button. unfollow asks the current user's
 * account to drop that follow in the background and, on success, removes the user from mList and
 * redraws, so the row disappears without a reload.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.T;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人：头像和用户名，点击打开该用户的主页。自己的列表（isOther为false）每行可以取消关注，成功后移除该行
 */
public class FollowAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Fixed at construction: true hides the unfollow button on every row, and false shows it and
     * wires it to unfollow.
     */
    private boolean isOther;
    /**
     * The adapter's own list. setData clears it and adds the given users, so later changes to the
     * caller's list are not seen here.
     */
    private List<AVUser> mList = new ArrayList<>();

    public FollowAdapter(Context context, boolean isOther) {
        mContext = context;
        this.isOther = isOther;
    }

    public void setData(List<AVUser> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setMore(List<AVUser> list) {
        mList.addAll(list);
        notifyDataSetChanged();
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
        // A recycled row keeps its holder in the view tag, so ButterKnife binds only once per
        // view, and every field and listener below is set again for the new user.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_follow, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        final AVUser user = mList.get(position);
        Picasso.with(mContext).load(user.getString("icon")).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        holder.mTvUsername.setText(user.getString("username"));
        // Bound on every call so the listener captures this position's user rather than the user
        // the recycled view showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, user.getObjectId());
            }
        });
        if (isOther) {
            holder.mTvUnfollow.setVisibility(View.GONE);
        } else {
            holder.mTvUnfollow.setVisibility(View.VISIBLE);
            holder.mTvUnfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unfollow(user);
                }
            });
        }
        return view;
    }

    /**
     * Needs a logged-in current user. On success the same AVUser instance captured at bind time is
     * removed from mList, so removal does not depend on the row's position. On failure the list is
     * left as it was.
     */
    private void unfollow(final AVUser user) {
        AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new FollowCallback() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e == null) {
                    mList.remove(user);
                    notifyDataSetChanged();
                    T.sInfo("取消关注成功~");
                } else {
                    T.s("取消关注失败");
                }
            }
        });
    }

    static class VH {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_unfollow)
        TextView mTvUnfollow;

        VH(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
