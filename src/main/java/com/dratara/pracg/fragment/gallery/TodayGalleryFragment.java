/*
 * Lists albums created since midnight today whose attribute equals 1, newest first, in a
 * two-column pull-to-refresh grid. initView fixes the day boundary once in queryDate and wires
 * pull-down to getData and pull-up to getMore, which share page and count to fetch 20 rows at a
 * time. The first request waits for lazyLoad. The public addNew, update and delete methods patch
 * the adapter from outside and need initView to have run; refresh only sets the needRefresh flag.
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodayGalleryFragment extends LazyFragment {

    private PullToRefreshRecyclerView mRecyclerView;
    /**
     * Midnight at the start of the day initView ran, local time; it is not recomputed, so a view
     * kept open past midnight still queries from the earlier day.
     */
    private Date queryDate;

    private int page = 0;
    private int count = 20;
    /**
     * Only set to true by refresh; setting it starts no request.
     */
    private boolean needRefresh = false;

    private MyGalleryListAdapter mAdapter;

    @Override
    protected void initView() {
        mRecyclerView = (PullToRefreshRecyclerView) getContentView().findViewById(R.id.recycerview);
        Date d = new Date();
        Calendar cn = Calendar.getInstance();
        // The date field is left unchanged, so the boundary stays on today; for example, a run at
        // 14:30 gives 00:00 the same day.
        cn.setTime(d);
        // Midnight at the start of today
        cn.set(Calendar.HOUR_OF_DAY, 0);
        cn.set(Calendar.MINUTE, 0);
        cn.set(Calendar.SECOND, 0);
        cn.set(Calendar.MILLISECOND, 0);
        queryDate = cn.getTime();
        mAdapter = new MyGalleryListAdapter(getActivity(), true);
        mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setPullLoadEnabled(true);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);
        // Zero change duration lets item updates redraw at once without the cross-fade.
        mRecyclerView.getRefreshableView().getItemAnimator().setChangeDuration(0);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Reset here, not in getData, so a direct getData call keeps the old page for the
                // next getMore.
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Incremented before the request; getMore rolls it back if the request fails.
                page++;
                getMore();
            }
        });
    }

    /**
     * Only records the request; nothing is loaded here.
     */
    public void refresh() {
        needRefresh = true;
    }

    public void delete(String albumId) {
        // mAdapter exists only after initView, so these forwarding methods must not be called
        // earlier.
        mAdapter.delete(albumId);
    }

    public void addNew(AVObject album) {
        mAdapter.addNew(album);
    }

    public void update(AVObject album){
        mAdapter.update(album);
    }

    public void getData() {
        AVQuery<AVObject> albumquery1 = new AVQuery<>("CircleAlbumClass");
        albumquery1.whereEqualTo("attribute", 1);
        AVQuery<AVObject> albumquery2 = new AVQuery<>("CircleAlbumClass");
        albumquery2.whereGreaterThan("createdAt", queryDate);
        // Both must match: attribute equals 1 and createdAt strictly after queryDate.
        AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(albumquery1, albumquery2));
        albumquery.orderByDescending("createdAt");
        albumquery.limit(count);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setData(list);
                    // A short page means the last rows were reached; a full one turns pull-up
                    // loading back on.
                    if (list.size() < count) {
                        mRecyclerView.setPullLoadEnabled(false);
                    } else {
                        mRecyclerView.setPullLoadEnabled(true);
                    }
                } else {
                    T.l(e.getMessage());
                }
                mRecyclerView.onPullDownRefreshComplete();
            }
        });
    }

    public void getMore() {
        AVQuery<AVObject> albumquery1 = new AVQuery<>("CircleAlbumClass");
        albumquery1.whereEqualTo("attribute", 1);
        AVQuery<AVObject> albumquery2 = new AVQuery<>("CircleAlbumClass");
        albumquery2.whereGreaterThan("createdAt", queryDate);
        AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(albumquery1, albumquery2));
        albumquery.orderByDescending("createdAt");
        albumquery.limit(count);
        // With count 20, page 2 skips 40 rows and asks for rows 41 to 60.
        albumquery.skip(count * page);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                    if (list.size() < count) {
                        T.sSuccess("全部加载完毕~");
                        mRecyclerView.setPullLoadEnabled(false);
                    } else {
                        mRecyclerView.setPullLoadEnabled(true);
                    }
                } else {
                    // Restores page so the next pull-up retries the same offset.
                    page--;
                    T.l(e.getMessage());
                }
                // Runs in both outcomes so the pull-up indicator always finishes.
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
        // The first load starts from lazyLoad through doPullRefreshing rather than from initView.
        mRecyclerView.doPullRefreshing(true, 100);
    }
}
