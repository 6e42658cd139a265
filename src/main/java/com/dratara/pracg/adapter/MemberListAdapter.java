/*
 * Lists a circle's members from relation records. For each record it reads the nested object under
 * the user field and shows that object's avatar and username. Tapping a row opens that user's
 * page. The list is kept by reference, so the caller must call notifyDataSetChanged after changing
 * it.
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
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.OtherPageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 圈子成员：每项是一条CircleGroup_UserRelation（已include user），显示成员的头像和用户名，点击打开他的主页
 */
public class MemberListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the caller, not copied. It must not be null, because getCount reads its size
     * directly.
     */
    private List<AVObject> list;

    public MemberListAdapter(Context context, List<AVObject> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH holder;
        // A recycled view carries its holder in the tag, so view lookup happens only once per
        // inflated row.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_user, null);
            holder = new VH(view);
            view.setTag(holder);
        } else {
            holder = (VH) view.getTag();
        }
        // The query must have included user on each record. This nested object supplies the
        // avatar, the name and the id passed to OtherPageActivity.
        final AVObject user = list.get(position).getAVObject("user");
        Picasso.with(mContext).load(user.getString("icon")).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        holder.mTvUsername.setText(user.getString("username"));
        // Set on every bind so a recycled row opens the current member, not the one it showed
        // earlier.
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
