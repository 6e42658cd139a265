/*
 * Binds an AnimCharacterEntity into a titled wiki section: one cell per character with name,
 * description and face, or a no-data text when there are none. A cell opens
 * WikiVirtualFigureActivity or WikiFigureActivity by that character's isVirtual flag. Select-all
 * opens CharacterListActivity with the entry id, the work's class name and the first character's
 * flag.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CharacterListActivity;
import com.dratara.pracg.activity.WikiFigureActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.mvp.m.AnimCharacterEntity;
import com.dratara.pracg.mvp.m.FigureHeadEntity;
import com.dratara.pracg.utils.T;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 动画条目中的主要角色或演职员：一行可横向滑动的人物，点开人物条目，"全部"打开人物列表。
 */
public class AnimCharacterProvider extends ItemViewProvider<AnimCharacterEntity, AnimCharacterProvider.ViewHolder> {
    private Activity mContext;
    private String id;
    // 人物关系表里作品的类名
    private String object;

    public AnimCharacterProvider(Activity context, String id) {
        // The public constructor uses the anime class name; subclasses pass another class name
        // through the protected constructor.
        this(context, id, "WikiAnime");
    }

    protected AnimCharacterProvider(Activity context, String id, String object) {
        mContext = context;
        this.id = id;
        this.object = object;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wiki_section, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AnimCharacterEntity entity) {
        holder.mTvTitle.setText(entity.getTitle());
        // Old cells are removed first because a recycled holder still carries those of the entity
        // it showed before.
        holder.mLlContainer.removeAllViews();
        boolean empty = entity.isEmpty() || entity.getCharcters() == null || entity.getCharcters().isEmpty();
        holder.mTvNodata.setVisibility(empty ? View.VISIBLE : View.GONE);
        holder.mTvSelectall.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The early return also skips reading the first character, which would throw on an empty
        // list.
        if (empty) {
            return;
        }
        // Select-all treats the whole list as one kind, judged by its first entry: it opens the
        // list as virtual or real according to that single flag.
        final boolean isVirtual = entity.getCharcters().get(0).isVirtual();
        holder.mTvSelectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharacterListActivity.start(mContext, id, object, isVirtual);
            }
        });
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final AnimCharacterEntity.Charcter charcter : entity.getCharcters()) {
            View cell = inflater.inflate(R.layout.item_wiki_cell, holder.mLlContainer, false);
            FigureHeadEntity.ServerData data = charcter.getServerData();
            // The name falls back in order: first the Chinese name, when names exists and T.e
            // returns false for it; then the plain name; then an empty string. For example, if
            // names is absent and name is "X", the cell shows "X". A cell with no server data gets
            // an empty name and no face.
            String name = "";
            String face = null;
            if (data != null) {
                if (data.getNames() != null && !T.e(data.getNames().getZh())) {
                    name = data.getNames().getZh();
                } else if (data.getName() != null) {
                    name = data.getName();
                }
                if (data.getFace() != null) {
                    // Only the large face image is used.
                    face = data.getFace().getLarge();
                }
            }
            ((TextView) cell.findViewById(R.id.tv_name)).setText(name);
            ((TextView) cell.findViewById(R.id.tv_desp)).setText(charcter.getDescription());
            ImageView iv = (ImageView) cell.findViewById(R.id.iv);
            // When T.e returns true for the face, the placeholder is set directly. Otherwise
            // Picasso loads the face, fitted and center-cropped to the view, and shows the same
            // placeholder meanwhile.
            if (T.e(face)) {
                iv.setImageResource(R.drawable.placeholder_shu);
            } else {
                Picasso.with(mContext).load(face).placeholder(R.drawable.placeholder_shu).fit().centerCrop().into(iv);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read per cell at tap time, so each figure opens its own kind of
                    // page, unlike select-all.
                    if (charcter.isVirtual()) {
                        WikiVirtualFigureActivity.start(mContext, charcter.getObjectId());
                    } else {
                        WikiFigureActivity.start(mContext, charcter.getObjectId());
                    }
                }
            });
            holder.mLlContainer.addView(cell);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_selectall)
        TextView mTvSelectall;
        @BindView(R.id.tv_nodata)
        TextView mTvNodata;
        @BindView(R.id.ll_container)
        LinearLayout mLlContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
