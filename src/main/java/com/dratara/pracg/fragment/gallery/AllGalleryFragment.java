/*
 * Shows every album in CircleAlbumClass whose attribute is 1, newest first, in a two-column grid
 * loaded 20 at a time. Pulling down sets page to 0 and getData replaces the adapter's contents
 * with the first slice. Pulling up increments page and getMore appends the slice that starts at
 * count * page. The page counter is shared between the listener and the callbacks, and a failed
 * load-more rolls it back. lazyLoad and the public add, update and delete methods rely on the view
 * and adapter that initView creates.
 */
package com.dratara.pracg.fragment.gallery;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MyGalleryListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ================================================
 * What? 全部
 * <p/>
 * ================================================
 */
public class AllGalleryFragment extends LazyFragment {

    private PullToRefreshRecyclerView mRecyclerView;
    private MyGalleryListAdapter mAdapter;
    /**
     * Zero-based index of the last slice asked for; getMore skips count * page rows, so page 2
     * skips 40.
     */
    private int page = 0;
    /**
     * Page size, and also the end-of-data test: a result shorter than this means no rows are left.
     */
    private int count = 20;
    private Date queryDate;

    @Override
    protected void initView() {
        mRecyclerView = (PullToRefreshRecyclerView) getContentView().findViewById(R.id.recycerview);
        Date date = new Date();//取时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        queryDate = calendar.getTime();

        mAdapter = new MyGalleryListAdapter(getActivity(), true);
        mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Pull-up starts enabled; each load's callback then switches it on or off from the size of
        // its result.
        mRecyclerView.setPullLoadEnabled(true);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);
        // A change duration of 0 stops the cross-fade on changed items, so update() redraws an
        // item in place.
        mRecyclerView.getRefreshableView().getItemAnimator().setChangeDuration(0);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // getData never calls skip, so page must go back to 0 here or the next pull-up
                // would continue from an old offset.
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Incremented before getMore so the skip uses the new slice: after the first load
                // page becomes 1 and 20 rows are skipped.
                page++;
                getMore();
            }
        });
    }

    public void getData() {
        AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumClass");
        albumquery.whereEqualTo("attribute",1);//没有屏蔽
        albumquery.orderByDescending("createdAt");
        albumquery.limit(count);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setData(list);
                    // A short first page, such as 13 rows against a count of 20, disables pull-up
                    // because nothing more can be loaded.
                    if (list.size() < count) {
                        mRecyclerView.setPullLoadEnabled(false);
                    } else {
                        mRecyclerView.setPullLoadEnabled(true);
                    }
                } else {
                    T.l(e.getMessage());
                }
                // Runs on both success and error, so the refresh indicator never stays open.
                mRecyclerView.onPullDownRefreshComplete();
            }
        });
    }

    public void addNew(AVObject avObject) {
        mAdapter.addNew(avObject);
    }

    public void update(AVObject avObject) {
        mAdapter.update(avObject);
    }

    public void delete(String id) {
        mAdapter.delete(id);
    }

    public void getMore() {
        AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumClass");
        albumquery.whereEqualTo("attribute", 1);//没有屏蔽
        // Same filter and order as getData, offset by whole pages already shown.
        albumquery.skip(count * page);
        albumquery.orderByDescending("createdAt");
        albumquery.limit(count);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                    if (list.size() < count) {
                        // Reached only by a short page, so this notice shows once at the real end
                        // of the list.
                        T.sSuccess("全部加载完毕~");
                        mRecyclerView.setPullLoadEnabled(false);
                    } else {
                        mRecyclerView.setPullLoadEnabled(true);
                    }
                } else {
                    // Undoes the increment from onPullUpToLoad so the next pull-up asks again for
                    // the slice that failed.
                    page--;
                    T.l(e.getMessage());
                }
                mRecyclerView.onPullUpLoadComplete();
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.gallery_fragment;
    }

    @Override
    protected void lazyLoad() {
        // Starts the first load through the pull-refresh view, which needs the mRecyclerView set
        // in initView.
        mRecyclerView.doPullRefreshing(true, 100);
    }
}
