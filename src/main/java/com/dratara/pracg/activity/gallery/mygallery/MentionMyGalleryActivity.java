/*
 * Lets the user pick a shared album and hands it back to the calling screen as an activity result.
 * onCreate sets up a two-column grid inside a pull-to-refresh view and starts a refresh. Pull-down
 * runs getData, which loads the newest CircleAlbumClass rows with attribute 1 and replaces the
 * adapter's list. Pull-up bumps page and runs getMore, which appends the next slice. Both loaders
 * share page and the pull-load switch. Tapping an album cover returns RESULT_OK with a display
 * name and the object id, while the back button returns result code 0.
 */
package com.dratara.pracg.activity.gallery.mygallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择相册
 *
 *
 */
public class MentionMyGalleryActivity extends AppCompatActivity {


    /**
     * Zero-based index of the last page shown; getMore skips count*page rows, so page 2 with count
     * 20 starts at row 40.
     */
    private int page = 0;
    /**
     * Rows per query and the threshold below which a page counts as the last one.
     */
    private int count = 20;

    @BindView(R.id.fl_back)
    FrameLayout mFlBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecyclerView;

    Adapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mention_my_gallery);
        ButterKnife.bind(this);

        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 equals RESULT_CANCELED, so the caller gets no album and no data.
                setResult(0);
                finish();
            }
        });
        mTvTitle.setText("分享相册");

        mAdapter = new Adapter(MentionMyGalleryActivity.this);

        // Two albums per row.
        mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setPullLoadEnabled(true);

        mRecyclerView.getRefreshableView().setAdapter(mAdapter);

        mRecyclerView.doPullRefreshing(true, 200);

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Restarts at the first page and turns pull-up back on, since an earlier short
                // page may have switched it off.
                page = 0;
                mRecyclerView.setPullLoadEnabled(true);
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Incremented before getMore so its skip uses the new page; getMore steps it back
                // if the query fails.
                page++;
                getMore();
            }
        });
    }


    /**
     * Fetches the first page, newest first, and replaces whatever the adapter held.
     */
    public void getData() {
        AVQuery<AVObject> albumquery = new AVQuery<AVObject>("CircleAlbumClass");
        albumquery.whereEqualTo("attribute",1);
        albumquery.limit(count);
        // Including "user" makes the owner's fields available on each row, which the click
        // handler's getAVUser("user") relies on.
        albumquery.include("user");
        albumquery.orderByDescending("createdAt");
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setData(list);
                }
                // A failed query logs its error and leaves pull-up loading as it is. Otherwise a
                // null list or a page shorter than count means no rows are left, so pull-up
                // loading is switched off.
                if (e != null)
                {
                    T.l(e.getMessage());
                }else if (list == null || list.size() < count) {
                    mRecyclerView.setPullLoadEnabled(false);
                }
                // Runs on every outcome so the pull-down indicator never stays open.
                mRecyclerView.onPullDownRefreshComplete();
            }
        });

    }


    /**
     * Fetches the page at index page with the same filter and order as getData, and appends it.
     */
    public void getMore() {
        AVQuery<AVObject> albumquery = new AVQuery<AVObject>("CircleAlbumClass");
        albumquery.whereEqualTo("attribute",1);
        albumquery.include("user");
        albumquery.limit(count);
        albumquery.orderByDescending("createdAt");
        // With count 20 and page 1 this skips 20 rows and returns rows 20 to 39.
        albumquery.skip(count * page);

        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                }
                if (e != null) {
                    // Undoes the increment from onPullUpToLoad so the next pull-up asks for the
                    // same page again.
                    page--;
                    T.l(e.getMessage());
                } else if (list == null || list.size() < count) {
                    mRecyclerView.setPullLoadEnabled(false);
                }
                // Closes the pull-up indicator whether the query succeeded or not.
                mRecyclerView.onPullUpLoadComplete();
            }
        });
    }


    /**
     * Holds one album cell; its fields are filled by the generated binding when ButterKnife.bind
     * runs in the constructor.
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
        @BindView(R.id.rl_collect)
        RelativeLayout mRlCollect;
        @BindView(R.id.iv_collect)
        ImageView mIvCollect;
        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }


    /**
     * Backs the grid with a list of CircleAlbumClass objects that getData replaces and getMore
     * extends.
     */
    public class Adapter extends RecyclerView.Adapter<VH> {

        private Context mContext;
        private List<AVObject> mList = new ArrayList<AVObject>();
        /**
         * Edge length in pixels of a 160dp square, used for both width and height of the cover.
         */
        private int size;


        public Adapter(Context context) {
            this.mContext = context;
            // Computed once here because every cover uses the same size.
            size = DpUtils.Dp2Px(mContext, 160);
        }


        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(mContext).inflate(R.layout.gallert_album, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final AVObject object = mList.get(position);
            String cover = object.getString("cover");
            // The cover is scaled to size by size and center-cropped, so every cell shows a square
            // image.
            Picasso.with(mContext).load(cover).resize(size, size).centerCrop().into(holder.mIvAlbum);
            holder.ll_album_name.setVisibility(View.VISIBLE);
            holder.mTvCount.setText(object.getInt("piccount") + "张照片");
            holder.mTvAlbumname.setText(object.getString("name"));
            holder.mRlCollect.setVisibility(View.GONE);
            holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent();
                    // The display name is the owner's username followed by the album name in
                    // book-title marks, and the id lets the caller find the chosen album.
                    intent.putExtra("name",(object.getAVUser("user")).getUsername()+"的相册《"+object.getString("name")+"》");
                    intent.putExtra("id",object.getObjectId());
                    // Only this tap returns RESULT_OK; the back button in onCreate returns 0
                    // instead.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            holder.mRlCollect.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Clears before adding so a refresh never keeps rows from earlier pages.
         */
        public void setData(List<AVObject> list) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Puts one object at the top of the grid and redraws all rows.
         */
        public void addNew(AVObject avObject) {
            mList.add(0, avObject);
            notifyDataSetChanged();
        }

        /**
         * Appends after the existing rows, keeping the server's newest-first order across pages.
         */
        public void setMore(List<AVObject> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
