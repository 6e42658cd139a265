/*
 * Shows a list of comic wiki records, fetched as AVObject items, in a RecyclerView. setData
 * replaces the adapter's own list and setMore appends to it. Each bind parses the row into a
 * WikiComicEntity with Gson, loads a cover into the VH and fills its text fields. Tapping a row
 * starts ComicWikiActivity with the row's object id, using a shared-element transition on the
 * cover where the platform supports it.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.WikiComicEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.List;

public class ComicListAdapter extends RecyclerView.Adapter<ComicListAdapter.VH> {
    /**
     * Typed as Activity because the scene transition in the click handler needs an Activity, not
     * just a Context.
     */
    private Activity mContext;
    private int width;
    private int height;
    private List<AVObject> mList=new ArrayList<>();

    public ComicListAdapter(Activity context) {
        mContext = context;
        // Cover target size, converted once from 100 by 140 dp so every bind resizes to the same
        // pixels.
        width = DpUtils.Dp2Px(mContext, 100);
        height = DpUtils.Dp2Px(mContext, 140);
    }

    /**
     * Clears before adding, so only the new items remain; the elements are copied into mList and
     * the argument list itself is not stored.
     */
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
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.anim_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The record is turned into a string with toString and reparsed by Gson on every bind, so
        // WikiComicEntity must match that string's field layout.
        WikiComicEntity entity = new Gson().fromJson(mList.get(position).toString(), WikiComicEntity.class);
        // The cover URL falls back from the middle size to the large one, then to the small one,
        // keeping the first for which T.e returns false.
        String url=entity.getServerData().getFace().getMiddle();
        if (T.e(url)){
            url=entity.getServerData().getFace().getLarge();
        }
        if (T.e(url))
            url=entity.getServerData().getFace().getSmall();
        if (!T.e(url))
            Picasso.with(mContext).load(url).resize(width, height).error(R.drawable.placeholder_shu).into(holder.mIvAlbum);
        else {
            // With no URL, any pending load into this recycled image view is cancelled first, so
            // an earlier row's cover cannot arrive after the placeholder is set.
            Picasso.with(mContext).cancelRequest(holder.mIvAlbum);
            holder.mIvAlbum.setImageResource(R.drawable.placeholder);
        }
        if (entity.getServerData().getNames() != null&&!T.e(entity.getServerData().getNames().getZh())){
            if (T.e(entity.getServerData().getNames().getZh())){
                holder.mTvWikiname.setText(entity.getServerData().getNames().getJp());
            }else {
                holder.mTvWikiname.setText(entity.getServerData().getNames().getZh());
            }
        }else {
            // Without a usable localized name the plain name is shown, or an empty string, so a
            // recycled row does not keep the previous title.
            if (entity.getServerData().getName()!=null){
                holder.mTvWikiname.setText(entity.getServerData().getName());
            } else {
                holder.mTvWikiname.setText("");
            }
        }
        if (!T.e(entity.getServerData().getAuthor())) {
            T.l(entity.getServerData().getAuthor());
            holder.mTvAuthorname.setText("作者: " + entity.getServerData().getAuthor());
        } else {
            holder.mTvAuthorname.setText("");
        }
        holder.mTvWikitype.setText("类型: " + entity.getServerData().getType());
        holder.mTvPublish.setText("连载: ");
        if (!T.e(entity.getServerData().getBookage())) {
            holder.mTvTime.setText("年份: " + entity.getServerData().getBookage());
        } else {
            holder.mTvTime.setText("");
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ComicWikiActivity.class);
                intent.putExtra("id", mList.get(position).getObjectId());
                // Scene transitions exist only from Lollipop on; the shared element is the cover
                // view under the transition name "iv".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.startActivity(mContext,intent,
                            ActivityOptions.makeSceneTransitionAnimation(mContext,holder.mIvAlbum,"iv").toBundle());
                }else {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one row's views; ButterKnife.bind in the constructor fills the annotated fields, and
     * mView keeps the whole item so the row can take the click listener.
     */
    public static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_album)
        ImageView mIvAlbum;
        @BindView(R.id.tv_wikiname)
        TextView mTvWikiname;
        @BindView(R.id.tv_authorname)
        TextView mTvAuthorname;
        @BindView(R.id.tv_wikitype)
        TextView mTvWikitype;
        @BindView(R.id.tv_publish)
        TextView mTvPublish;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_episodes)
        TextView mTvEpisodes;
        private View mView;

        public VH(View itemView) {
            super(itemView);
            mView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
