/*
 * Lists photo albums as AVObjects and lets a signed-in user mark or unmark each album as
 * collected. When isOther is false, position 0 is a fixed tile that opens CreateMyGalleryDialog
 * and album i sits at position i + 1; otherwise albums map straight to positions. Binding an album
 * starts a background query on CircleAlbumRelation for a row linking that album to the current
 * user. The result picks the collect icon and decides whether a tap calls doCollect or
 * doUnCollect. Those methods change the relation and then call notifyItemChanged, which rebinds
 * the row and reruns the query to refresh the icon.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.CreateMyGalleryDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGalleryListAdapter extends RecyclerView.Adapter<MyGalleryListAdapter.VH> {

    private Context mContext;
    /**
     * Albums in display order; the list object is kept and only its contents change, through
     * setData, addNew, delete, update and setMore.
     */
    private List<AVObject> mList = new ArrayList<>();

    private int size;

    /**
     * False adds the leading create tile and shifts every album one position down; getItemCount,
     * delete and update all apply this offset.
     */
    private boolean isOther = true;

    public MyGalleryListAdapter(Context context, boolean isOther) {
        this.mContext = context;
        this.isOther = isOther;
        // Thumbnail edge of 160dp converted to pixels, used to resize and center-crop each cover.
        size = DpUtils.Dp2Px(mContext, 160);

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.gallert_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {

        if (!isOther) {
            // In this mode position 0 is the create tile, so no album backs it.
            if (position == 0) {
                holder.ll_album_name.setVisibility(View.GONE);
                // A recycled holder may still have a cover load pending; cancelling it stops that
                // load from replacing the create_album drawable.
                Picasso.with(mContext).cancelRequest(holder.mIvAlbum);
                holder.mIvAlbum.setImageResource(R.drawable.create_album);
                holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new CreateMyGalleryDialog(mContext).show();
                    }
                });

                // The tile has no collect state, so the collect area is hidden.
                holder.mRlCollect.setVisibility(View.GONE);
            } else {
                // Skips past the create tile: position 3 shows mList index 2.
                final AVObject object = mList.get(position - 1);
                final String cover = object.getString("cover");
                Picasso.with(mContext).load(cover).resize(size, size).centerCrop().into(holder.mIvAlbum);
                holder.ll_album_name.setVisibility(View.VISIBLE);
                T.l("piccount:" + object.getInt("piccount"));
                holder.mTvCount.setText(object.getInt("piccount") + "张照片");
                holder.mTvAlbumname.setText(object.getString("name"));

                // A type of 1 shows iv_essence and any other value hides it, which also resets the
                // view in a recycled holder.
                if (object.getInt("type") == 1)
                {
                    holder.iv_essence.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.iv_essence.setVisibility(View.GONE);
                }


                if (AVUser.getCurrentUser() != null) {
                    holder.mRlCollect.setVisibility(View.VISIBLE);

                    AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
                    // Together with q2, this matches relation rows whose album_class points to
                    // this album and whose user is the current user; any match means the album is
                    // collected.
                    q1.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", object.getObjectId()));

                    AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
                    q2.whereEqualTo("user", AVUser.getCurrentUser());

                    AVQuery<AVObject> collectquery = AVQuery.and(Arrays.asList(q1, q2));
                    // Tags the icon with the album id before the query starts, because the holder
                    // may be rebound to another album before the callback runs.
                    holder.mIvCollect.setTag(object.getObjectId());

                    collectquery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // Drops the result if the holder now shows another album, so a late
                            // reply for album A cannot set the icon of album B.
                            if (!object.getObjectId().equals(holder.mIvCollect.getTag())) {
                                return;
                            }
                            if (e == null) {
                                // One or more relation rows means collected: show the selected
                                // icon and make a tap remove the relation; otherwise show the
                                // plain icon and make a tap add one.
                                if (list.size() > 0) {
                                    holder.mIvCollect.setImageResource(R.drawable.shoucangxuanzhong);
                                    holder.mIvCollect.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The position is read at click time, so it names the
                                            // row that notifyItemChanged must refresh.
                                            doUnCollect(object.getObjectId(), holder.getAdapterPosition());
                                        }
                                    });
                                } else {
                                    holder.mIvCollect.setImageResource(R.drawable.shoucang);
                                    holder.mIvCollect.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doCollect(object.getObjectId(), holder.getAdapterPosition());
                                        }
                                    });
                                }
                            } else {
                                T.l(e.getMessage());
                            }
                        }
                    });
                } else {
                    holder.mRlCollect.setVisibility(View.GONE);
                }


                holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The boolean passed to start is false when the album's user is the
                        // current user, and true otherwise.
                        if (object.getAVObject("user").getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                            MyGalleryDetailActivity.start(mContext, object.getObjectId(), object.getString("name"), cover, false, holder.getAdapterPosition());
                        } else {
                            MyGalleryDetailActivity.start(mContext, object.getObjectId(), object.getString("name"), cover, true, holder.getAdapterPosition());
                        }
                    }
                });
            }

        } else {
            // Without the create tile, positions index mList directly.
            final AVObject object = mList.get(position);
            final String cover = object.getString("cover");
            Picasso.with(mContext).load(cover).resize(size, size).centerCrop().into(holder.mIvAlbum);
            holder.ll_album_name.setVisibility(View.VISIBLE);
            T.l("piccount:" + object.getInt("piccount"));
            holder.mTvCount.setText(object.getInt("piccount") + "张照片");
            holder.mTvAlbumname.setText(object.getString("name"));

            if (AVUser.getCurrentUser() != null) {
                holder.mRlCollect.setVisibility(View.VISIBLE);

            } else {
                holder.mRlCollect.setVisibility(View.GONE);
            }

            if (object.getInt("type") == 1)
            {
                holder.iv_essence.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.iv_essence.setVisibility(View.GONE);
            }

            if (AVUser.getCurrentUser() != null) {
                holder.mRlCollect.setVisibility(View.VISIBLE);

                AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
                q1.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", object.getObjectId()));

                AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
                q2.whereEqualTo("user", AVUser.getCurrentUser());

                AVQuery<AVObject> collectquery = AVQuery.and(Arrays.asList(q1, q2));
                holder.mIvCollect.setTag(object.getObjectId());

                collectquery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (!object.getObjectId().equals(holder.mIvCollect.getTag())) {
                            return;
                        }
                        if (e == null) {
                            if (list.size() > 0) {
                                holder.mIvCollect.setImageResource(R.drawable.shoucangxuanzhong);

                                // In this mode the tap target is the whole collect area rather
                                // than only the icon.
                                holder.mRlCollect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doUnCollect(object.getObjectId(), holder.getAdapterPosition());
                                    }
                                });
                            } else {
                                holder.mIvCollect.setImageResource(R.drawable.shoucang);
                                holder.mRlCollect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doCollect(object.getObjectId(), holder.getAdapterPosition());
                                    }
                                });
                            }
                        } else {
                            T.l(e.getMessage());
                        }
                    }
                });
            } else {
                holder.mRlCollect.setVisibility(View.GONE);
            }


            holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signed-out users and non-owners open the album with true; only the owner
                    // opens it with false.
                    if (AVUser.getCurrentUser() == null || !object.getAVObject("user").getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {

                        MyGalleryDetailActivity.start(mContext, object.getObjectId(), object.getString("name"), cover, true, holder.getAdapterPosition());
                    } else if (object.getAVObject("user").getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        MyGalleryDetailActivity.start(mContext, object.getObjectId(), object.getString("name"), cover, false, holder.getAdapterPosition());
                    }
                }
            });
        }


    }


    /**
     * Adds a relation row linking album id to the current user, but first checks for an existing
     * row, so a tap on an album that is already collected adds nothing.
     */
    public void doCollect(final String id, final int position) {
        AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
        q1.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", id));

        AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
        q2.whereEqualTo("user", AVUser.getCurrentUser());

        AVQuery<AVObject> collectquery = AVQuery.and(Arrays.asList(q1, q2));

        collectquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query or an existing relation ends here without any change.
                if (e == null && list.size() == 0) {
                    final AVObject object = new AVObject("CircleAlbumRelation");
                    object.put("album_class", AVObject.createWithoutData("CircleAlbumClass", id));
                    object.put("user", AVUser.getCurrentUser());
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Rebinding the row reruns the query in onBindViewHolder, which
                                // now finds the new row and switches to the selected icon.
                                notifyItemChanged(position);

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the first relation row matching this album and the current user, so each call
     * removes at most one row even if several exist.
     */
    public void doUnCollect(String id, final int position) {
        AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
        q1.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", id));

        AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
        q2.whereEqualTo("user", AVUser.getCurrentUser());

        AVQuery<AVObject> collectquery = AVQuery.and(Arrays.asList(q1, q2));

        collectquery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // A query error or no matching row leaves everything unchanged.
                if (e == null && avObject != null) {
                    avObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                notifyItemChanged(position);

                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 5 albums give 6 positions when isOther is false, and 5 otherwise.
        return !isOther ? mList.size() + 1 : mList.size();
    }

    /**
     * Replaces all albums and redraws the whole list.
     */
    public void setData(List<AVObject> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The new album goes first in mList, which is position 1, right after the create tile, when
     * isOther is false.
     */
    public void addNew(AVObject avObject) {
        mList.add(0, avObject);
        notifyDataSetChanged();
    }

    /**
     * Removes albums whose object id equals id and notifies each removal at its adapter position.
     */
    public void delete(String id) {
        for (int i = 0; i < mList.size(); i++) {

            if (mList.get(i).getObjectId().equals(id)) {

                mList.remove(i);
                // Adds one for the create tile when isOther is false: mList index 2 becomes
                // position 3.
                notifyItemRemoved(isOther ? i : i + 1);
            }
        }
    }

    /**
     * For each album with a matching object id, puts the new object at the same index, so its
     * place in the list is kept.
     */
    public void update(AVObject avObject) {
        for (int i = 0; i < mList.size(); i++) {

            if (mList.get(i).getObjectId().equals(avObject.getObjectId())) {

                mList.remove(i);
                mList.add(i, avObject);
                if (!isOther)
                {
                    notifyItemChanged(i + 1);
                }
                else
                {
                    notifyItemChanged(i);
                }

            }
        }
    }

    /**
     * Appends albums after the current ones and redraws the whole list.
     */
    public void setMore(List<AVObject> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these fields through MyGalleryListAdapter$VH_ViewBinding, which
     * assigns them by these exact names.
     */
    public static class VH extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_album)
        ImageView mIvAlbum;
        @BindView(R.id.tv_albumname)
        TextView mTvAlbumname;
        @BindView(R.id.tv_count)
        TextView mTvCount;
        @BindView(R.id.ll_album_name)
        LinearLayout ll_album_name;

        @BindView(R.id.iv_collect)
        ImageView mIvCollect;

        @BindView(R.id.iv_essence)
        ImageView iv_essence;

        @BindView(R.id.rl_collect)
        RelativeLayout mRlCollect;


        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
