/*
 * Lists comic pages in a RecyclerView, reading the count and page data from the shared
 * ComicReadManager singleton. Each bind sizes the holder's TagImageView for the page, requests a
 * size-capped image and clears the tags. Depending on the manager's current tag author, it then
 * fetches tag annotations from CircleAlbumPicInsert in the background. VH.mBoundEntity records
 * which page a holder shows, so a late reply for an earlier page is discarded. Taps report the
 * bound position to the listener.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.OnItemCLickListener;
import com.dratara.pracg.utils.ComicReadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.views.TagImageView;

public class ComicReadRecyclerAdapter extends RecyclerView.Adapter<ComicReadRecyclerAdapter.VH> {
    /**
     * The initial value is replaced on every bind before it is used.
     */
    private String suffix = "?imageView/1/q/50/format/jpg";
    private ComicReadManager mReadManager;
    private boolean isShowTag = true;
    private OnItemCLickListener mOnItemCLickListener;
    private Context mContext;
    public ComicReadRecyclerAdapter(Context context, OnItemCLickListener listener) {
        super();
        mReadManager =ComicReadManager.getInstance();
        mOnItemCLickListener = listener;
        mContext = context;
    }

    public void setShowTag(boolean showTag) {
        isShowTag = showTag;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final ComicAlbumEntity entity = mReadManager.getData(position);
        holder.mTagImageView.setImageviewSizeInRecyclerView(entity.getWidth(), entity.getHeight());
        // Tag editing is switched off on every bind, recycled holders included.
        holder.mTagImageView.setEditMode(false);

        // The longer side is capped at 1000 px and the other side is scaled to keep the ratio.
        // Example: 1200 by 900 gives s = 1.2 and 1000 by 750; images whose longer side is 1000 or
        // less keep their size.
        int imgwidth = entity.getWidth();
        int imgheight = entity.getHeight();
        if (imgwidth > imgheight) {
            if (imgwidth > 1000) {
                float s = (float) entity.getWidth() / (float) 1000;
                imgwidth = 1000;
                imgheight = (int) ((float) entity.getHeight() / s);
            }
        } else {
            if (imgheight > 1000) {
                float s = (float) entity.getHeight() / (float) 1000;
                imgheight = 1000;
                imgwidth = (int) ((float) entity.getWidth() / s);
            }
        }

        suffix = "?imageView/1/w/" + imgwidth + "/h/" + imgheight + "/q/" + 80 + "/format/jpg";
        holder.mTagImageView.setImageUrl(entity.getImgurl() + suffix);


        //tag
        holder.mBoundEntity = entity;
        // Tags from the previously bound page are cleared at once rather than lingering until a
        // reply arrives.
        holder.mTagImageView.setTagList(new ArrayList<TagGroupModel>());
        // When the current tag author is the album's author, only that user's tags on this picture
        // are fetched, at most 200. "all" fetches every tag on the picture, and any other value
        // leaves the list empty.
        if (mReadManager.getCurTagAuthor().equals(mReadManager.getAlbumAuthor())) {
            AVQuery<AVObject> query3 = new AVQuery<>("CircleAlbumPicInsert");
            query3.whereEqualTo("author", AVObject.createWithoutData("_User", mReadManager.getCurTagAuthor()));
            AVQuery<AVObject> query1 = new AVQuery<>("CircleAlbumPicInsert");
            query1.whereEqualTo("album_pic", AVObject.createWithoutData("CircleAlbumPic", entity.getId()));
            AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query3, query1));
            query.limit(200);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // On failure the holder keeps the empty tag list set at bind.
                    if (e == null && holder.mBoundEntity == entity) {
                        // Reached only if this holder still shows the same entity object. A holder
                        // recycled to another page in the meantime ignores the reply, so tags
                        // never land on the wrong image.
                        List<TagGroupModel> tags = new ArrayList<TagGroupModel>();
                        for (AVObject avObject : list) {
                            TagGroupModel t = new TagGroupModel();
                            // Each row maps onto one TagGroupModel with position fractions, text,
                            // direction, style flags and padding, reading the stored column names
                            // as they are.
                            t.setPercentX((float) avObject.getDouble("precent_x"));
                            t.setPercentY((float) avObject.getDouble("precent_y"));
                            t.setMessage(avObject.getString("content"));
                            t.setDirection(avObject.getInt("dir"));
                            t.setTextSize(avObject.getDouble("textSize"));
                            t.setUnderLine(avObject.getBoolean("underline"));
                            t.setBold(avObject.getBoolean("bold"));
                            t.setItalic(avObject.getBoolean("italic"));
                            t.setPadding_l((float) avObject.getDouble("padding_left"));
                            t.setPadding_r((float) avObject.getDouble("padding_right"));
                            t.setPadding_t((float) avObject.getDouble("padding_top"));
                            t.setPadding_b((float) avObject.getDouble("padding_bottom"));
                            tags.add(t);
                        }
                        holder.mTagImageView.setTagList(tags);
                    }
                }
            });
        } else if (mReadManager.getCurTagAuthor().equals("all")) {
            AVQuery<AVObject> query1 = new AVQuery<>("CircleAlbumPicInsert");
            query1.whereEqualTo("album_pic", AVObject.createWithoutData("CircleAlbumPic", entity.getId()));
            query1.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Same identity check as in the author branch: a reply for a page this holder
                    // no longer shows is dropped.
                    if (e == null && holder.mBoundEntity == entity) {
                        List<TagGroupModel> tags = new ArrayList<TagGroupModel>();
                        for (AVObject avObject : list) {
                            TagGroupModel t = new TagGroupModel();
                            t.setPercentX((float) avObject.getDouble("precent_x"));
                            t.setPercentY((float) avObject.getDouble("precent_y"));
                            t.setMessage(avObject.getString("content"));
                            t.setDirection(avObject.getInt("dir"));
                            t.setTextSize(avObject.getDouble("textSize"));
                            t.setUnderLine(avObject.getBoolean("underline"));
                            t.setBold(avObject.getBoolean("bold"));
                            t.setItalic(avObject.getBoolean("italic"));
                            t.setPadding_l((float) avObject.getDouble("padding_left"));
                            t.setPadding_r((float) avObject.getDouble("padding_right"));
                            t.setPadding_t((float) avObject.getDouble("padding_top"));
                            t.setPadding_b((float) avObject.getDouble("padding_bottom"));
                            tags.add(t);
                        }
                        holder.mTagImageView.setTagList(tags);
                    }
                }
            });
        } else {
            // Any other author value leaves the page without tags.
            holder.mTagImageView.setTagList(new ArrayList<TagGroupModel>());
        }

        holder.mTagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time.
                mOnItemCLickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReadManager.getDataCount();
    }

    /**
     * Holds the item's TagImageView, found by id in rv_item, and the entity last bound to it,
     * which the query callbacks compare against.
     */
    public class VH extends RecyclerView.ViewHolder {
        TagImageView mTagImageView;
        ComicAlbumEntity mBoundEntity;

        public VH(View itemView) {
            super(itemView);
            mTagImageView = (TagImageView) itemView.findViewById(R.id.tagimageview);
        }
    }

}
