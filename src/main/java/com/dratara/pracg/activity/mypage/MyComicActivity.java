/*
 * Lists the comics linked to a user in a three-column grid, with pull-down refresh and pull-up
 * paging. The "id" extra from start picks the user; when T.e holds for it, the current user is
 * used and the adapter is told the list is not someone else's. Both queries read
 * WikiBook_UserRelation rows for that user, newest update first, with the related book included,
 * count rows at a time. getData replaces the adapter's data from offset zero, while getMore
 * appends the page at offset count times page. The two share the page counter and the pull-load
 * switch.
 */
package com.dratara.pracg.activity.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MyComicListAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

public class MyComicActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;

    private MyComicListAdapter mAdapter;
    private String userid;
    /**
     * Zero-based page index. getData resets it to 0, and each pull-up increments it before getMore
     * uses it to compute the skip.
     */
    private int page = 0;
    /**
     * Page size, also used as the threshold that decides whether more rows may exist.
     */
    private int count = 30;
    /**
     * True only when a user id came in the extra; passed to the adapter so it can tell another
     * user's list from one's own.
     */
    private boolean isother = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comic);
        ButterKnife.bind(this);
        init();
    }

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, MyComicActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void init() {
        userid = getIntent().getStringExtra("id");
        // In the true branch the title reads as "my comics" and userid is replaced by the
        // logged-in user's id. Otherwise the given id is kept and the title reads as "their
        // comics".
        if (T.e(userid)) {
            mTvTitle.setText("我的漫画");
            userid = AVUser.getCurrentUser().getObjectId();
        } else {
            isother = true;
            mTvTitle.setText("TA的漫画");
        }
        StatusbarUtils.from(this)
                .setLightStatusBar(true)
                .process();
        mAdapter = new MyComicListAdapter(this, isother);
        mPtrrecyclerview.getRefreshableView()
                .setLayoutManager(new GridLayoutManager(this, 3));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // The first load goes through the same refresh path as a manual pull-down rather than
        // calling getData directly.
        mPtrrecyclerview.doPullRefreshing(true, 200);
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // The page is advanced before the request. getMore steps it back if the query
                // fails, so the next pull-up asks for the same offset again.
                page++;
                getMore();
            }
        });
    }


    public void getData() {
        page = 0;
        AVQuery<AVObject> albumquery = new AVQuery<AVObject>("WikiBook_UserRelation");
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
        albumquery.limit(count);
        albumquery.orderByDescending("updatedAt");
        // Including book makes each relation row carry its book object, so the adapter can show it
        // without another query.
        albumquery.include("book");
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Logs the result size, using 0 when the list is null.
                T.l("" + (list == null ? 0 : list.size()));
                if (e == null) {
                    mAdapter.setData(list);
                    // A page shorter than count means the list is exhausted, so pull-up loading is
                    // switched off; a full page switches it back on.
                    mPtrrecyclerview.setPullLoadEnabled(list.size() >= count);
                } else {
                    T.l(e.getMessage());
                }
                // Called on success and on failure alike, so the refresh indicator always ends.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });
    }

    public void getMore() {
        AVQuery<AVObject> albumquery = new AVQuery<>("WikiBook_UserRelation");
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
        albumquery.orderByDescending("updatedAt");
        albumquery.limit(count);
        albumquery.include("book");
        // Example: with count 30, the first pull-up makes page 1 and skips 30 rows; the next makes
        // page 2, skips 60 and fetches rows 61 to 90.
        albumquery.skip(count * page);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);
                    // Only switches loading off. It is switched back on only by a full page in
                    // getData.
                    if (list.size() < count) {
                        mPtrrecyclerview.setPullLoadEnabled(false);
                    }
                } else {
                    // Undoes the increment made before the call, keeping page in step with what
                    // the adapter actually holds.
                    page--;
                    T.l(e.getMessage());
                }
                mPtrrecyclerview.onPullUpLoadComplete();
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
