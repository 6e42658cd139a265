/*
 * Shows wiki entries held as AVObjects in a RecyclerView. setData replaces the list and setMore
 * appends to it. On each bind, the row's object text is parsed into a WikiAnimEntity, which fills
 * the card's cover, name and detail labels. Tapping a card opens AnimWikiActivity with the
 * object's id, using a shared-element transition of cover and name on API 21 and above. The
 * adapter keeps its own list and copies incoming elements into it.
 */
package com.dratara.pracg.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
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
import com.dratara.pracg.R;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.List;

public class AnimListAdapter extends RecyclerView.Adapter<AnimListAdapter.VH> {

    private List<AVObject> mList = new ArrayList<>();

    private Activity mContext;
    /**
     * Cover size in pixels, from DpUtils.Dp2Px of 100 by 140. It is computed once and passed to
     * every Picasso resize.
     */
    private int width, height;


    public AnimListAdapter(Activity context) {
        mContext = context;

        width = DpUtils.Dp2Px(mContext, 100f);
        height = DpUtils.Dp2Px(mContext, 140f);
    }

    /**
     * Clears before adding, so the adapter shows only the new list. With 10 rows present, setMore
     * with 5 gives 15 rows, while setData with 5 gives 5.
     */
    public void setData(List<AVObject> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setMore(List<AVObject> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.anim_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        T.l("anim list: "+mList.get(position).toString());
        // Gson reads the text from the AVObject's toString(), so every getter used below depends
        // on that text matching WikiAnimEntity's fields.
        WikiAnimEntity entity = new Gson().fromJson(mList.get(position).toString(), WikiAnimEntity.class);

        String url = entity.getServerData().getFace().getMiddle();
        // Tries the middle cover first, then large, then small, moving on only while T.e returns
        // true for the url so far. If it is true for all three, the static placeholder is shown
        // and Picasso is not called.
        if (T.e(url))
            url = entity.getServerData().getFace().getLarge();
        if (T.e(url))
            url = entity.getServerData().getFace().getSmall();
        if (!T.e(url))
            Picasso.with(mContext).load(url).resize(width, height).error(R.drawable.placeholder_shu).into(holder.mIvAlbum);
        else
            holder.mIvAlbum.setImageResource(R.drawable.placeholder);
        String name = "";
        // The title takes the first of getZh, getName, getJp and getEn for which T.e returns
        // false, and stays empty if none does.
        if (!T.e(entity.getServerData().getNames().getZh()))
            name = entity.getServerData().getNames().getZh();
        else if (!T.e(entity.getServerData().getName()))
            name = entity.getServerData().getName();
        else if (!T.e(entity.getServerData().getNames().getJp()))
            name = entity.getServerData().getNames().getJp();
        else if (!T.e(entity.getServerData().getNames().getEn()))
            name = entity.getServerData().getNames().getEn();
        holder.mTvWikiname.setText(name);

        if (entity.getServerData().getAuthor() != null)
            holder.mTvAuthorname.setText("作者: "+entity.getServerData().getAuthor());
        else holder.mTvAuthorname.setText("作者: ");
        holder.mTvWikitype.setText("类型: "+entity.getServerData().getBody().getType());
        // This label is always set with no value after it.
        holder.mTvPublish.setText("连载: ");
        holder.mTvEpisodes.setText("话数: "+entity.getServerData().getBody().getEpisode());
        // Only the first publish time is shown; a null or empty list leaves the label bare.
        if (entity.getServerData().getPublish_time()!=null && entity.getServerData().getPublish_time().size()>0)
            holder.mTvTime.setText("年份: "+entity.getServerData().getPublish_time().get(0));
        else holder.mTvTime.setText("年份: ");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AnimWikiActivity.class);
                intent.putExtra("id", mList.get(position).getObjectId());
                // Scene transition animations need API 21. The names "iv" and "name" tie the cover
                // and title to views with the same transition names in the started activity.
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptions option = ActivityOptions.makeSceneTransitionAnimation(mContext,
                            Pair.create(holder.mIvAlbum, "iv"), Pair.create(holder.mTvWikiname, "name"));
                    ActivityCompat.startActivity(mContext, intent, option.toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class VH extends RecyclerView.ViewHolder{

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
        /**
         * The whole item view, kept so the adapter can attach the click listener to the entire
         * card.
         */
        private View mView;

        public VH(View itemView) {
            super(itemView);
            mView = itemView;
            // Fills the @BindView fields from itemView; the adapter reads them on every bind.
            ButterKnife.bind(this, itemView);
        }
    }

}
