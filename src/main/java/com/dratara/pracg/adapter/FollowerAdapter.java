package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVUser;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表：头像和用户名，点击打开该用户的主页
 */
public class FollowerAdapter extends BaseAdapter {

    private Context mContext;
    private List<AVUser> mList = new ArrayList<>();

    public FollowerAdapter(Context context) {
        mContext = context;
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
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_user, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        final AVUser user = mList.get(position);
        Picasso.with(mContext).load(user.getString("icon")).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        holder.mTvUsername.setText(user.getString("username"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, user.getObjectId());
            }
        });
        return view;
    }

    static class VH {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;

        VH(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
