/*
 * Shows one user's albums from the CircleAlbumClass table in a two-column pull-to-refresh grid,
 * with the user id taken from the "id" argument. initView decides whether the viewer owns that id,
 * builds the adapter and wires pull-down to getData and pull-up to getMore, which share page and
 * count to walk the list 20 rows at a time, newest first. Album events arriving through EventBus
 * patch the adapter in place by fetching the changed album again. If the "id" argument is empty,
 * no adapter or listener is set up, and the event handlers skip their work because mAdapter stays
 * null.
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

import java.util.Arrays;
import java.util.List;

public class MyGalleryFragment extends LazyFragment {

    private PullToRefreshRecyclerView mRecyclerView;

    /**
     * Index of the last loaded page; getMore skips count * page rows, so page 2 with count 20
     * starts after row 40.
     */
    private int page = 0;
    /**
     * Page size for every query, and also the threshold: a result shorter than this switches
     * pull-up loading off.
     */
    private int count = 20;

    private MyGalleryListAdapter mAdapter;
    private String userid;
    /**
     * True when the signed-in user does not own userid, including when nobody is signed in; it
     * selects the status-filtered queries and blocks inserts on album creation.
     */
    private boolean isOther = false;

    @Override
    protected void initView() {
        // Paired with unregister in onDestroyView, so the onEvent handlers only run while the view
        // exists.
        EventBus.getDefault().register(this);
        mRecyclerView = (PullToRefreshRecyclerView) getContentView().findViewById(R.id.recycerview);
        // The arguments must carry an "id" string; an empty or missing id skips the whole list
        // setup below.
        userid = getArguments().getString("id");
        if (!TextUtils.isEmpty(userid)) {
            // Albums of another user are shown read-only and only when public
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(userid)) {
                isOther = false;
            } else {
                isOther = true;
            }

            mAdapter = new MyGalleryListAdapter(getContext(), isOther);
            // Two columns per row.
            mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerView.setPullLoadEnabled(true);
            mRecyclerView.getRefreshableView().setAdapter(mAdapter);
            mRecyclerView.doPullRefreshing(true, 200);
            // Pull-down restarts from page 0 inside getData; pull-up advances page first, and
            // getMore steps it back if its request fails, so a retry asks for the same rows.
            mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    MyGalleryFragment.this.getData();
                }

                @Override
                public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                    page++;
                    getMore();
                }
            });
        }
    }

    /**
     * EventBus finds these handlers by the onEvent name and picks one by the type of its
     * parameter; mAdapter is null here when the id argument was empty.
     */
    public void onEvent(AlbumDeleteEvent event) {
        if (mAdapter != null) mAdapter.delete(event.id);
    }

    public void onEvent(AlbumInfoChangeEvent event) {
        AVObject obj = AVObject.createWithoutData("CircleAlbumClass", event.albumId);
        // Refetches the album with its user key and swaps it into the adapter; an error or a
        // missing album is ignored, so the shown item stays as it was.
        obj.fetchInBackground("user", new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null && mAdapter != null) {
                    mAdapter.update(avObject);
                }
            }
        });
    }

    public void onEvent(AlbumPicCountChangeEvent event) {
        // Looks the album up by objectId with the user pointer included and takes the first match;
        // a failed or empty result leaves the adapter untouched.
        AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumClass");
        albumquery.include("user");
        albumquery.whereEqualTo("objectId", event.id);
        albumquery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null && mAdapter != null) {
                    mAdapter.update(avObject);
                }
            }
        });
    }

    public void onEvent(AlbumCreateEvent event) {
        // A created album is inserted only into the signed-in user's own list, with no check of status.
        AVObject obj = AVObject.createWithoutData("CircleAlbumClass", event.id);
        // Fetched without the user key, unlike the info-change handler above.
        obj.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // The isOther test runs inside the callback, so the fetch is made even when its
                // result is then dropped.
                if (e == null && avObject != null && mAdapter != null && !isOther) {
                    mAdapter.addNew(avObject);
                }
            }
        });
    }

    /**
     * Loads the first page and replaces the adapter's contents; page is reset here, so the next
     * pull-up raises it to 1 and skips 20 rows.
     */
    public void getData() {
        page = 0;
        if (isOther) {
            AVQuery<AVObject> albumquery1 = new AVQuery<>("CircleAlbumClass");
            albumquery1.whereEqualTo("user", AVObject.createWithoutData("_User", userid));

            AVQuery<AVObject> albumquery2 = new AVQuery<>("CircleAlbumClass");
            albumquery2.whereEqualTo("status", 1);

            // AVQuery.and requires both sub-queries to match, so only albums of userid whose
            // status equals 1 come back.
            AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(albumquery1, albumquery2));
            albumquery.orderByDescending("createdAt");
            albumquery.limit(count);
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        mAdapter.setData(list);
                        // A page shorter than count means there are no more rows. A full page turns
                        // pull-up loading back on.
                        if (list.size() < count) {
                            mRecyclerView.setPullLoadEnabled(false);
                        } else {
                            mRecyclerView.setPullLoadEnabled(true);
                        }
                    } else {
                        T.l(e.getMessage());
                    }
                    // Runs in both outcomes so the pull-down indicator finishes even after an
                    // error.
                    mRecyclerView.onPullDownRefreshComplete();
                }
            });
        } else {
            // For the owner every album of userid is listed, whatever its status.
            AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumClass");
            albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
            albumquery.limit(count);
            albumquery.orderByDescending("createdAt");
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        mAdapter.setData(list);
                    }
                    // The failure path reaches this check too, so the null test comes before size;
                    // a null or short list turns pull-up loading off.
                    if (list == null || list.size() < count) {
                        mRecyclerView.setPullLoadEnabled(false);
                    } else {
                        mRecyclerView.setPullLoadEnabled(true);
                    }
                    if (e != null) {
                        T.l(e.getMessage());
                    }
                    mRecyclerView.onPullDownRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView matches the register call in initView;
        // otherwise the bus would keep a reference to this fragment and deliver events to a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Appends the next page to the adapter; it relies on the caller having already incremented
     * page.
     */
    public void getMore() {
        if (isOther) {
            AVQuery<AVObject> albumquery1 = new AVQuery<>("CircleAlbumClass");
            albumquery1.whereEqualTo("user", AVObject.createWithoutData("_User", userid));

            AVQuery<AVObject> albumquery2 = new AVQuery<>("CircleAlbumClass");
            albumquery2.whereEqualTo("status", 1);

            AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(albumquery1, albumquery2));
            albumquery.limit(count);
            albumquery.orderByDescending("createdAt");
            // With count 20 and page 1 this skips 20 rows and fetches rows 21 to 40 in descending
            // createdAt order.
            albumquery.skip(count * page);
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        mAdapter.setMore(list);
                        // A short page ends paging; a full one leaves pull-up loading on as it
                        // already was.
                        if (list.size() < count) {
                            mRecyclerView.setPullLoadEnabled(false);
                        }
                    } else {
                        // Undoes the increment from onPullUpToLoad so the next pull-up asks for
                        // the same offset again.
                        page--;
                        T.l(e.getMessage());
                    }
                    mRecyclerView.onPullUpLoadComplete();
                }
            });
        } else {
            // Owner branch: same paging, without the status filter.
            AVQuery<AVObject> albumquery = new AVQuery<>("CircleAlbumClass");
            albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
            albumquery.limit(count);
            albumquery.orderByDescending("createdAt");
            albumquery.skip(count * page);
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        mAdapter.setMore(list);
                        if (list.size() < count) {
                            mRecyclerView.setPullLoadEnabled(false);
                        }
                    } else {
                        page--;
                        T.l(e.getMessage());
                    }
                    mRecyclerView.onPullUpLoadComplete();
                }
            });
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.gallery_list_layout;
    }

    @Override
    protected void lazyLoad() {
    }
}
