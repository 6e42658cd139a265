/*
 * Shows the head of a reply page using ReplyProvider's ViewHolder and its static bind. It differs
 * only in the layout it inflates and in the entity type it reads.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratara.pracg.Entity.ReplyHeaderEntity;
import com.dratara.pracg.R;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 回复页的头部：被回复的那条百科评论，下面是"全部回复"。
 */
public class ReplyHeaderProvider extends ItemViewProvider<ReplyHeaderEntity, ReplyProvider.ViewHolder> {
    private Activity mContext;

    public ReplyHeaderProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ReplyProvider.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The header layout needs the same four view ids that ReplyProvider.ViewHolder binds.
        return new ReplyProvider.ViewHolder(inflater.inflate(R.layout.item_reply_header, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ReplyProvider.ViewHolder holder, @NonNull ReplyHeaderEntity entity) {
        // The header entity's fields are unpacked into the shared bind, so any change to that
        // method affects this header and every reply row alike.
        ReplyProvider.bind(mContext, holder, entity.getIcon(), entity.getUsername(), entity.getTime(),
                entity.getContent(), entity.getUserid());
    }
}
