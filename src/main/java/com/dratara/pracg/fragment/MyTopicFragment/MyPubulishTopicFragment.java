/*
 * Lists the CircleArticle records whose author is the user mActivity.objID, 20 per page, ordered
 * by istop and then createdAt, both descending. A pull down runs getData and a pull up runs
 * loadData. mListData and mContentData are kept as parallel lists of articles and their
 * tag-stripped content. No adapter exists until the first successful getData: each reload creates
 * a new MyPubulishTopicAdapter and registers the click listener on it, which is why loadData
 * checks mAdapter for null. A click stores an index and id, and the next onResume calls updateItem
 * to fetch that article again and put it back in place.
 */
package com.dratara.pracg.fragment.MyTopicFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.adapter.MyPubulishTopicAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPubulishTopicFragment extends LazyFragment {
    private PullToRefreshRecyclerView mPtr;

    public MyTopicActivity mActivity;
    private RecyclerView mRecyclerView;

    /**
     * Entry i is an article, and mContentData entry i is its content with tags removed; every
     * change updates both lists together.
     */
    private List<AVObject> mListData;
    private List<String> mContentData;
    private MyPubulishTopicAdapter mAdapter;

    /**
     * Page offset: reset to 0 by getData and raised by 20 per loadData, so the third page skips
     * 40.
     */
    private int skipCount;
    /**
     * -1 means no clicked row is waiting; onResume refreshes only when this is above -1.
     */
    private int onClickIndex = -1;
    private String onClickId;

    @Override
    protected void initView() {
        mListData = new ArrayList<AVObject>();
        mContentData = new ArrayList<String>();

        mPtr = (PullToRefreshRecyclerView) findViewById(R.id.ptrrecyclerview);
        mPtr.setPullLoadEnabled(true);
        mPtr.setPullRefreshEnabled(true);

        mRecyclerView = mPtr.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        mPtr.setPullLoadEnabled(true);
        // Pulling down reloads from scratch and pulling up appends the next page.
        mPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(
                    PullToRefreshBase<RecyclerView> refreshView) {
                loadData();
            }
        });
    }

    /**
     * 得到一开始的初始数据
     */
    private void getData() {
        // Restarts paging so the next loadData asks for rows 20 to 39.
        skipCount = 0;
        // A pointer built from the id alone matches the author field without loading the user.
        AVObject user = AVObject.createWithoutData("_User",
                mActivity.objID);
        AVQuery<AVObject> query = new AVQuery<AVObject>("CircleArticle");
        query.whereEqualTo("author", user);
        query.limit(20);
        query.include("author");
        // Articles with a higher istop come first, and ties are broken by newest createdAt.
        query.addDescendingOrder("istop");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    mPtr.onPullDownRefreshComplete();
                } else {
                    // Both lists are cleared even when the result is empty, so an empty reply
                    // leaves an empty list on screen.
                    mListData.clear();
                    mContentData.clear();
                    mListData.addAll(list);
                    for (AVObject avObject : list) {
                        String content = avObject.getString("content");
                        mContentData.add(HtmlUtils.htmlRemoveTag(content));

                    }
                    // A fresh adapter is created on every successful reload, so the click listener
                    // has to be registered again each time.
                    mAdapter = new MyPubulishTopicAdapter(mListData, mActivity,
                            mContentData);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnItemClick(new MyPubulishTopicAdapter.OnItemClick() {

                        @Override
                        public void onClick(int index, String id) {
                            onClickId = id;
                            onClickIndex = index;
                        }

                    });
                    // Fewer than 20 rows means there is nothing more to page: 7 rows turn pull-up
                    // off, while 20 leave it on.
                    if (list.size() < 20)
                        mPtr.setPullLoadEnabled(false);
                    else
                        mPtr.setPullLoadEnabled(true);
                    mPtr.onPullDownRefreshComplete();
                }
            }
        });
    }

    private void updateItem() {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("CircleArticle");
        avQuery.include("author");
        // Fetch only the clicked article by its objectId, with its author included to match the
        // rows from getData.
        avQuery.whereEqualTo("objectId", onClickId);
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    T.l("updateItem  success");
                    // Removing and inserting at the same index leaves the other rows and their
                    // mContentData entries where they were.
                    mListData.remove(onClickIndex);
                    mListData.add(onClickIndex, avObject);
                    mContentData.set(onClickIndex,
                            HtmlUtils.htmlRemoveTag(avObject.getString("content")));
                    mAdapter.notifyDataSetChanged();
                    // Cleared only on success, so a failed fetch is tried again on the next
                    // onResume.
                    onClickIndex = -1;
                } else {
                    T.l(e.getMessage());
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the row clicked before this resume, if any.
        if (onClickIndex > -1) {
            updateItem();
        }
    }

    /**
     * 向下加载的函数
     */
    private void loadData() {
        // Advanced before the query so that the skip below points at the next unseen page.
        skipCount += 20;
        AVObject user = AVObject.createWithoutData("_User",
                mActivity.objID);
        AVQuery<AVObject> query = new AVQuery<AVObject>("CircleArticle");
        query.whereEqualTo("author", user);
        query.limit(20);
        query.skip(skipCount);
        query.include("author");
        query.addDescendingOrder("istop");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                    // Undo the increment so that the next pull-up asks for the same page again.
                    skipCount -= 20;
                    mPtr.onPullUpLoadComplete();
                } else {
                    // Appended rows keep mListData and mContentData the same length.
                    mListData.addAll(list);
                    for (AVObject avObject : list) {
                        String content = avObject.getString("content");
                        mContentData.add(HtmlUtils.htmlRemoveTag(content));
                    }
                    if (list.size() < 20)
                        mPtr.setPullLoadEnabled(false);
                    else
                        mPtr.setPullLoadEnabled(true);
                    // mAdapter stays null until a getData call has succeeded, so an early page
                    // only fills the lists.
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    mPtr.onPullUpLoadComplete();
                }
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.my_circle_fragment;
    }

    @Override
    protected void lazyLoad() {
        // The first load goes through mPtr, which initView sets up.
        mPtr.doPullRefreshing(true, 200);
    }

}
