/*
 * Shows the wiki entries a user follows as a grid. Each item is a relation record, and the entry
 * itself is read from the field named by key. Subclasses supply key and the unfollow call, while
 * this class loads the cover and name through WikiObjects and opens the entry on tap. On the
 * user's own list, a long press asks for confirmation and then calls the subclass unfollow with
 * the entry's id. On success it removes the relation from mList and redraws.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户追的动画或漫画的网格。每项是一条关系记录，条目在key指向的字段里（查询已include）。
 * 点击打开条目页；自己的列表（isOther为false）长按可以取消关注，成功后移除该项
 */
abstract class MyWikiListAdapter extends RecyclerView.Adapter<MyWikiListAdapter.VH> {

    private Context mContext;
    private boolean isOther;
    /**
     * Name of the field inside each relation that holds the followed entry, for example anime or
     * book as passed by the subclasses.
     */
    private String key;
    private List<AVObject> mList = new ArrayList<>();
    /**
     * Cover target size in pixels, converted once from 100 by 140 dp, so every bind asks for the
     * same size.
     */
    private int width, height;

    MyWikiListAdapter(Context context, boolean isOther, String key) {
        mContext = context;
        this.isOther = isOther;
        this.key = key;
        width = DpUtils.Dp2Px(context, 100);
        height = DpUtils.Dp2Px(context, 140);
    }

    /**
     * Receives the wiki entry's object id, not the relation's id. It must report through onHandle
     * so the grid can remove the item or report the error.
     */
    abstract void unfollow(String id, UserOperation.OnHandle onHandle);

    public void setData(List<AVObject> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setMore(List<AVObject> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent and attachToRoot false, so the layout's own size parameters
        // apply inside the RecyclerView.
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.item_my_wiki, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final AVObject relation = mList.get(position);
        final AVObject wiki = relation.getAVObject(key);
        WikiObjects.loadCover(mContext, WikiObjects.cover(wiki), holder.mIvCover, width, height);
        holder.mTvName.setText(WikiObjects.name(wiki));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WikiObjects.open(mContext, wiki);
            }
        });
        // For other users' lists the long-click listener is cleared, so a long press there does
        // nothing.
        if (isOther) {
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmUnfollow(relation, wiki);
                    // Returning true marks the long press as handled, so the tap listener does not
                    // also open the entry.
                    return true;
                }
            });
        }
    }

    private void confirmUnfollow(final AVObject relation, final AVObject wiki) {
        new AlertDialog.Builder(mContext)
                .setMessage("取消关注 " + WikiObjects.name(wiki) + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The relation removed on success is the object captured at bind time, so
                        // removal matches by object even if positions have shifted since.
                        unfollow(wiki.getObjectId(), new UserOperation.OnHandle() {
                            @Override
                            public void onSuccess() {
                                mList.remove(relation);
                                notifyDataSetChanged();
                                T.sInfo("已取消关注");
                            }

                            @Override
                            public void onFailed(String err) {
                                T.s(err);
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        ImageView mIvCover;
        @BindView(R.id.tv_name)
        TextView mTvName;

        VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
