/*
 * Searches circle albums by name and shows the matches in a two-column grid with paging. Pressing
 * search on the keyboard stores the key in mSearchKey, records it in the search history and starts
 * a pull-down refresh. Pull-down runs getData for the first page and pull-up runs getMore for the
 * next. Both query CircleAlbumClass for names containing the key, most recently updated first,
 * count rows at a time. Each result decides whether pull-up loading stays on.
 */
package com.dratara.pracg.activity.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MyGalleryListAdapter;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索图册界面
 */
public class SearchGalleryActivity extends AppCompatActivity {

    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.ll_cancle)
    LinearLayout mLlCancle;
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecyclerView;
    private MyGalleryListAdapter mAdapter;
    private InputMethodManager mInputMethodManager;
    /**
     * Current page for getMore; the refresh handler resets it to 0, and the pull-up handler
     * increments it before each call.
     */
    private int page = 0;
    private int count = 20;
    /**
     * Key shared by getData and getMore; it changes only when a non-empty search is submitted.
     */
    private String mSearchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gallery);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mLlCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter = new MyGalleryListAdapter(this, true);
        mRecyclerView.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setPullLoadEnabled(true);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);
        // Change animations run with zero duration, so updated items are redrawn without a
        // cross-fade.
        mRecyclerView.getRefreshableView().getItemAnimator().setChangeDuration(0);
        mEtSearch.setHint("输入相册名");
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                page += 1;
                getMore();
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Handles both the keyboard's search action and a hardware Enter key-down. The null
            // check is needed because editor actions can arrive without a key event.
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                        mSearchKey = mEtSearch.getText().toString();
                        // History is stored as one string. The key is passed to
                        // setGallerySearchHistory when nothing is stored yet, or when it is not
                        // already one of the colon-separated entries, so repeats are not added.
                        String str = SharePreferenceManager.getGallerySearchHistory();
                        // 存储搜索历史
                        if (str == null) {
                            SharePreferenceManager.setGallerySearchHistory(mSearchKey);
                        } else {
                            if (!Arrays.asList(str.split(":")).contains(mSearchKey)) {
                                SharePreferenceManager.setGallerySearchHistory(mSearchKey);
                            }
                        }
                        // The search runs through the pull-down refresh, which resets the page and
                        // calls getData.
                        mRecyclerView.doPullRefreshing(true, 10);
                        // 关闭键盘
                        mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    } else {
                        T.s("请输入关键字");
                        // Returning false lets the editor handle the action normally when the box
                        // is empty.
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void getData() {
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleAlbumClass");
        avQuery.whereContains("name", mSearchKey);
        avQuery.limit(count);
        avQuery.orderByDescending("updatedAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null) {
                        mAdapter.setData(list);
                        // A full page leaves pull-up loading on; a short page means there are no
                        // more matches, so it is turned off.
                        if (list.size() < count) {
                            mRecyclerView.setPullLoadEnabled(false);
                        } else {
                            mRecyclerView.setPullLoadEnabled(true);
                        }
                    }
                } else {
                    // On failure the grid is emptied and pull-up loading is disabled, so no later
                    // page is requested for the failed search.
                    T.s("搜索失败");
                    mAdapter.setData(new ArrayList<AVObject>());
                    mRecyclerView.setPullLoadEnabled(false);
                }
                mRecyclerView.onPullDownRefreshComplete();
            }
        });
    }

    private void getMore() {
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleAlbumClass");
        avQuery.whereContains("name", mSearchKey);
        avQuery.limit(count);
        avQuery.orderByDescending("updatedAt");
        // Skips count times page rows, so page 1 starts at row 21.
        avQuery.skip(count * page);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null) {
                        mAdapter.setMore(list);
                        if (list.size() < count) {
                            mRecyclerView.setPullLoadEnabled(false);
                        } else {
                            mRecyclerView.setPullLoadEnabled(true);
                        }
                    }
                } else {
                    // Rolls back the increment, so the next pull-up asks for the same page again.
                    page -= 1;
                }
                mRecyclerView.onPullUpLoadComplete();
            }
        });
    }
}
