/*
 * Shows the CollectRelation records that belong to the user whose id is mActivity.objID, 20 per
 * page and newest first, inside a PullToRefreshRecyclerView. A pull down runs getData, which
 * replaces the rows. A pull up runs loadData, which appends the next page. Both fill the same two
 * lists that the adapter was built over in initView, then call notifyDataSetChanged. A click in
 * the adapter records a row, and the next onResume has updateItem fetch that relation again and
 * put it back at the same position.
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
import com.dratara.pracg.adapter.MyCollectTopicAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectTopicFragment extends LazyFragment {
	private PullToRefreshRecyclerView mPtr;
	private MyCollectTopicAdapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Parallel to contentData: index i holds a relation, and contentData index i holds its
	 * article's content with tags removed, so every add, remove or set must touch both.
	 */
	private List<AVObject> listData;
	private List<String> contentData;
	/**
	 * Offset of the last page requested: getData resets it to 0, and each loadData adds 20 before
	 * querying, so the second page skips 20 and the third skips 40.
	 */
	private int skipCount;
	public MyTopicActivity mActivity;
	/**
	 * -1 means no row is waiting for a refresh; only values above -1 make onResume call
	 * updateItem.
	 */
	private int onClickIndex=-1;
	private String onClickId;

	@Override
	protected void initView() {
		listData = new ArrayList<AVObject>();
		contentData = new ArrayList<String>();
		mPtr = (PullToRefreshRecyclerView) findViewById(R.id.ptrrecyclerview);
		mRecyclerView = mPtr.getRefreshableView();
		// The adapter keeps these same list instances, so the later clear/addAll calls show up
		// after notifyDataSetChanged; mActivity must already be set when initView runs.
		mAdapter = new MyCollectTopicAdapter(listData, mActivity, contentData,
				mActivity.objID);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClick(new MyCollectTopicAdapter.OnItemClick() {

			@Override
			public void onClick(int index,String id) {
				// Stored so that the next onResume refreshes just this row instead of reloading
				// the whole list.
				onClickId=id;
				onClickIndex=index;
			}

		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false));
		mPtr.setPullLoadEnabled(true);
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
	private void updateItem(){
		T.l("updateItem "+onClickIndex);
		AVQuery<AVObject> avQuery=new AVQuery<AVObject>("CollectRelation");
		// Include the article and its author so the replacement row carries the same nested data
		// as the rows loaded by getData.
		avQuery.include("article_id.author");
		avQuery.whereEqualTo("objectId", onClickId);
		avQuery.getFirstInBackground(new GetCallback<AVObject>() {
			@Override
			public void done(AVObject avObject, AVException e) {
				if(e==null){
					if(avObject!=null){
						T.l("updateItem  success");
						// Removing and then inserting at the same index keeps every other row, and
						// its entry in contentData, at its old position.
						listData.remove(onClickIndex);
						listData.add(onClickIndex, avObject);
						contentData.set(onClickIndex, HtmlUtils.htmlRemoveTag(avObject
								.getAVObject("article_id").getString("content")));
						mAdapter.notifyDataSetChanged();
						// Reset only on success; after an error or a null result the index stays
						// set, so the next onResume tries again.
						onClickIndex=-1;
					}
				}else{
					T.l(e.getMessage());
				}
			}
		});
		
	}
	private void getData() {
		// A pull down always restarts paging from the first page.
		skipCount = 0;
		AVQuery<AVObject> query1 = new AVQuery<AVObject>("TRCircleArticle");
		AVQuery<AVObject> query = new AVQuery<AVObject>("CollectRelation");
		// A pointer built from the id alone is enough to match the user field.
		query.whereEqualTo("user",
				AVObject.createWithoutData("_User", mActivity.objID));
		query.include("article_id.author");
		query.limit(20);
		query.addDescendingOrder("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e != null) {
					T.s("网络错误");
					mPtr.onPullDownRefreshComplete();
				} else {
					// A null or empty result leaves the current rows in place and only ends the
					// refresh.
					if (list != null&&list.size()!=0) {
						listData.clear();
						contentData.clear();
						listData.addAll(list);
						for (AVObject avObject : list) {
							AVObject aAvObject = avObject
									.getAVObject("article_id");
							contentData.add(HtmlUtils.htmlRemoveTag(aAvObject
									.getString("content")));
						}
						// A short page is the last one: 13 rows turn pull-up off, while exactly 20
						// keep it on, and the next pull-up may then come back empty and turn it
						// off.
						if (list.size() < 20)
							mPtr.setPullLoadEnabled(false);
						else
							mPtr.setPullLoadEnabled(true);
						mAdapter.notifyDataSetChanged();
						mPtr.onPullDownRefreshComplete();
					}else{
						mPtr.onPullDownRefreshComplete();
					}
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		if(onClickIndex>-1){
			updateItem();
		}
	}
	private void loadData() {
		// Advanced before the query; the error branch below undoes it so a retry asks for the same
		// page.
		skipCount += 20;
		AVQuery<AVObject> query = new AVQuery<AVObject>("CollectRelation");
		query.whereEqualTo("user",
				AVObject.createWithoutData("_User", mActivity.objID));
		query.include("article_id.author");
		query.limit(20);
		query.skip(skipCount);
		query.addDescendingOrder("istop");
		query.addDescendingOrder("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e != null) {
					T.s("网络错误");
					skipCount -= 20;
					mPtr.onPullUpLoadComplete();
				} else {
					// Appends after the existing rows, keeping contentData aligned with listData.
					listData.addAll(list);
					for (AVObject avObject : list) {
						AVObject aAvObject = avObject
								.getAVObject("article_id");
						contentData.add(HtmlUtils.htmlRemoveTag(aAvObject
								.getString("content")));
					}
					if (list.size() < 20)
						mPtr.setPullLoadEnabled(false);
					else
						mPtr.setPullLoadEnabled(true);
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
		// The first load goes through mPtr, which initView must already have set.
		mPtr.doPullRefreshing(true, 200);
	}

}
