/*
 * Lists album records from the "AlbumClass" table in a two-column grid, with pull-down refresh and
 * pull-up paging. createView binds the views, then init reads the target id, the official flag and
 * the type from the arguments and wires the adapter and the refresh listener. getData and getMore
 * build the same three AND-ed filters: target id, object kind and issuper flag. getData reloads
 * page 0 and replaces the adapter's data, while getMore skips count*page rows and appends them.
 * The shared page counter is bumped before getMore and rolled back if that query fails.
 */
package com.dratara.pracg.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.WikiGalleryListAdapter;
import com.dratara.pracg.utils.ToastHelper;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.Arrays;
import java.util.List;

public class AlbumFragment extends BaseFragment {
    /**
     * Selects issuper 1 when true and 0 when false in both queries.
     */
    private boolean isOffical = true;
    private String object;
    private String id;
    /**
     * Zero-based page index; getMore skips count*page rows, so with count 20, page 2 starts at row
     * 40.
     */
    private int page = 0;
    private int count = 20;
    private int type = 0;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    private WikiGalleryListAdapter mAdapter;

    @Override
    public View createView() {
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.album_fragment_layout, null);
        ButterKnife.bind(this, rootview);
        // init must run first because getData filters on id and object, which init sets.
        init();
        getData();

        return rootview;
    }

    private void init() {
        // getArguments must not be null here; keys missing from the bundle fall back to null,
        // false and 0.
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        isOffical = bundle.getBoolean("isOffical");
        type = bundle.getInt("type");

        // Maps type 0 to 3 onto the table name matched against each album's object field; any
        // other value leaves object null.
        switch (type) {
            case 0:
                object = "WikiAnime";
                break;
            case 1:
                object = "WikiBook";
                break;
            case 2:
                object = "WikiVirtualFigure";
                break;
            case 3:
                object = "WikiFigure";
                break;
        }

        mAdapter = new WikiGalleryListAdapter(mContext, isOffical, object, id);
        mPtrrecyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(mContext, 2));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        mPtrrecyclerview.doPullRefreshing(true, 200);

        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Incremented before loading so getMore skips the rows already shown; getMore
                // decrements it again on failure.
                page++;
                getMore();
            }
        });

    }

    public void getData(){
        // Resetting to 0 makes the next pull-up request page 1.
        page = 0;
        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("target", id);
        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("object", object);
        AVQuery<AVObject> q3 = new AVQuery<>("AlbumClass");
        if(isOffical){
            q3.whereEqualTo("issuper", 1);
        }else{
            q3.whereEqualTo("issuper", 0);
        }

            // AND-ing the three queries means a record must match target, object kind and issuper
            // at once.
            AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(q1,q2,q3));
            albumquery.limit(count);
            // Only these fields are fetched for each album.
            albumquery.selectKeys(Arrays.asList("piccount","name","target","object","objectId"));
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if(e==null){
                        mAdapter.setData(list);
                        // Pull-up is re-enabled after every successful refresh, then switched off
                        // when the page is short; for example, 13 results against a count of 20
                        // means there is nothing more to load.
                        mPtrrecyclerview.setPullLoadEnabled(true);
                        if(list.size()<count){
                            mPtrrecyclerview.setPullLoadEnabled(false);
                        }
                    }else{
                        ToastHelper.logDebug(e.getMessage());
                    }
                    // Ends the refresh indicator on both success and error.
                    mPtrrecyclerview.onPullDownRefreshComplete();
                }
            });

    }

    public void getMore(){
        AVQuery<AVObject> q1 = new AVQuery<>("AlbumClass");
        q1.whereEqualTo("target", id);
        AVQuery<AVObject> q2 = new AVQuery<>("AlbumClass");
        q2.whereEqualTo("object", object);
        AVQuery<AVObject> q3 = new AVQuery<>("AlbumClass");
        if(isOffical){
            q3.whereEqualTo("issuper", 1);
        }else{
            q3.whereEqualTo("issuper", 0);
        }

            AVQuery<AVObject> albumquery = AVQuery.and(Arrays.asList(q1,q2,q3));
            albumquery.limit(count);
            // For example, page 1 skips 20 rows and returns rows 20 to 39.
            albumquery.skip(count*page);
            albumquery.selectKeys(Arrays.asList("piccount","name","target","object","objectId"));
            albumquery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if(e==null) {
                        mAdapter.setMore(list);
                        // A page shorter than count is the last one, so further pull-ups are
                        // disabled.
                        if(list.size()<count){
                            mPtrrecyclerview.setPullLoadEnabled(false);
                        }
                    }else{
                        ToastHelper.logDebug(e.getMessage());
                        // Undoes the increment from onPullUpToLoad so a retry requests the same
                        // page.
                        page--;
                    }
                    mPtrrecyclerview.onPullUpLoadComplete();
                }
            });


    }
}
