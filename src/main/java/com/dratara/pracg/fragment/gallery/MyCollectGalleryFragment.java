/*
 * Lists the albums a user has collected: it reads CircleAlbumRelation rows for the user id passed
 * in the "id" argument, includes each linked album_class, and shows only albums whose attribute is
 * 1. Loading is paged 20 relation rows at a time. Pull-down loads the first page and pull-up
 * appends the next. The fragment registers with EventBus in initView and unregisters in
 * onDestroyView. Through these events it removes deleted albums, re-fetches albums whose info or
 * picture count changed, and marks the list for a refresh after an album is created. That refresh
 * runs on the next onResume.
 */
package com.dratara.pracg.fragment.gallery;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.event.AlbumCreateEvent;
import com.dratara.pracg.Entity.event.AlbumDeleteEvent;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.Entity.event.AlbumPicCountChangeEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MyGalleryListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:收藏的图集
 */
public class MyCollectGalleryFragment extends LazyFragment {

    private PullToRefreshRecyclerView mRecyclerView;
    private MyGalleryListAdapter mAdapter;
    /**
     * Set when no user is logged in or the logged-in user's id differs from the "id" argument.
     */
    private boolean isOther = false;//是否是他人
    private int page = 0;
    private int count = 20;
    private String userid;
    /**
     * Set by AlbumCreateEvent and cleared in onResume, so several create events between resumes
     * cause one refresh.
     */
    private boolean needRefresh = false;//是否刷新数据

    @Override
    protected void initView() {
        // Must stay paired with the unregister in onDestroyView, or events would reach a fragment
        // whose view is gone.
        EventBus.getDefault().register(this);
        mRecyclerView = (PullToRefreshRecyclerView) getContentView().findViewById(R.id.recycerview);
        userid = getArguments().getString("id");
        // With an empty id no adapter or refresh listener is set up, so the grid stays empty.
        if (!TextUtils.isEmpty(userid)) {
            if(AVUser.getCurrentUser()!=null && AVUser.getCurrentUser().getObjectId().equals(userid)){
                isOther = false;
            }else {
                isOther=true;
            }

            mAdapter = new MyGalleryListAdapter(getContext(), true);
            mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerView.setPullLoadEnabled(true);
            mRecyclerView.getRefreshableView().setAdapter(mAdapter);
            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // page is reset inside getData itself, so nothing is reset here.
                    getData();
                }

                @Override
                public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                    // Incremented before getMore so its skip moves past the rows already shown.
                    page++;
                    getMore();
                }
            });
        }
    }

    public void getData() {
        page = 0;

        AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumRelation");
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
        // Includes the linked album in the result, so getAVObject("album_class") returns the full
        // album without another request.
        albumquery.include("album_class");
        albumquery.orderByDescending("createdAt");
        albumquery.limit(count);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    List<AVObject> albumclass = new ArrayList<AVObject>();
                    for (AVObject object : list) {
                        AVObject av = object.getAVObject("album_class");
                        // Skips links whose album is missing or whose attribute is not 1, so a
                        // page can show fewer than 20 albums.
                        if (av != null && av.getInt("attribute") == 1) {//判断是否在被屏蔽
                            albumclass.add(av);
                        }
                    }
                    mAdapter.setData(albumclass);
                    // Tests the raw relation count, not the filtered list: 20 relation rows with 3
                    // filtered out still count as a full page, so paging goes on.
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

    /**
     * EventBus calls each onEvent method by its parameter type. The null check covers events that
     * arrive before the adapter exists or when the id was empty.
     */
    public void onEvent(final AlbumDeleteEvent event) {
        if (mAdapter != null) {
            mAdapter.delete(event.id);
        }
    }

    public void onEvent(final AlbumInfoChangeEvent event) {
        // Builds a reference by album id and fetches it again, including "user", so the adapter
        // gets the current album fields.
        AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", event.albumId);
        avObject.fetchInBackground("user", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null) {
                    if (mAdapter != null) {
                        mAdapter.update(avObject);
                    }
                }
            }
        });
    }

    public void onEvent(final AlbumPicCountChangeEvent event) {
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleAlbumClass");
        avQuery.include("user");
        // Looks up the single album by objectId with its user included, then hands the fresh copy
        // to the adapter.
        avQuery.whereEqualTo("objectId", event.id);
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null && mAdapter != null) {
                    mAdapter.update(avObject);
                }
            }
        });
    }

    public void onEvent(final AlbumCreateEvent event) {
        // Only sets a flag, so a new album appears the next time this fragment resumes.
        needRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // The flag is cleared before the refresh starts, so this resume reloads only once.
            mRecyclerView.doPullRefreshing(true, 100);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 加载更多
     */
    public void getMore() {
        AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumRelation");
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
        albumquery.include("album_class");
        albumquery.limit(count);
        albumquery.orderByDescending("createdAt");
        // Offsets by relation rows, matching the raw-count end test, so no relation row is skipped
        // or read twice.
        albumquery.skip(count * page);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    List<AVObject> albumclass = new ArrayList<AVObject>();
                    for (AVObject object : list) {
                        AVObject av = object.getAVObject("album_class");
                        if (av != null && av.getInt("attribute") == 1) {//判断是否在被屏蔽
                            albumclass.add(av);
                        }
                    }
                    mAdapter.setMore(albumclass);
                    // This branch only turns pull-up off, on a short raw page; a full page leaves
                    // the current setting as it is.
                    if (list.size() < count) {
                        mRecyclerView.setPullLoadEnabled(false);
                    }
                } else {
                    // Undoes the increment so the next pull-up retries the slice that failed.
                    page--;
                    T.l(e.getMessage());
                }
                mRecyclerView.onPullUpLoadComplete();
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.gallery_list_layout;
    }

    @Override
    protected void lazyLoad() {
        // Starts the first load through the pull-refresh view set in initView.
        mRecyclerView.doPullRefreshing(true, 100);
    }
}
