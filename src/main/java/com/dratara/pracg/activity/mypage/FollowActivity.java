/*
 * Shows the users that a given user follows, in pages of count through a pull-to-refresh list.
 * start passes that user's id as the "id" extra. init falls back to the current user's id in one
 * case and picks the adapter flag and title to match. Pull-down runs getData, which resets page
 * and replaces the list with followees in descending updatedAt order. Pull-up bumps page and runs
 * loadMore, which skips count*page rows and appends. Each callback closes its own refresh
 * indicator on any outcome.
 */
package com.dratara.pracg.activity.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.FollowAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.List;

public class FollowActivity extends AppCompatActivity {

    private FollowAdapter mFollowAdapter;
    /**
     * Id of the user whose followees are listed; set once in init from the extra or the current
     * user.
     */
    private String userid = "";
    /**
     * Zero-based page index; loadMore skips count*page rows, so page 3 with count 20 starts at row
     * 60.
     */
    private int page = 0;
    private int count = 20;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_leftbtn)
    TextView mTvLeftbtn;
    @BindView(R.id.tv_rightbtn)
    TextView mTvRightbtn;
    @BindView(R.id.ptrlistview)
    PullToRefreshListView mPtrlistview;
    @BindView(R.id.activity_follow)
    LinearLayout mActivityFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Entry point; the id given here decides whose followees appear and, through init, which
     * adapter flag and title are used.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void init() {
        userid = getIntent().getStringExtra("id");
        // When T.e holds for the extra, the current user's own list is shown, so a logged-in user
        // is needed because getObjectId is called on that user.
        if (T.e(userid)) {
            userid = AVUser.getCurrentUser().getObjectId();
            // The adapter flag is false for the current user's own list and true for another
            // user's list.
            mFollowAdapter = new FollowAdapter(this, false);
            mTvTitle.setText("关注的人");
        } else {
            mFollowAdapter = new FollowAdapter(this, true);
            mTvTitle.setText("TA的关注");
        }

        StatusbarUtils.from(this).setLightStatusBar(true).process();

        mPtrlistview.getRefreshableView().setAdapter(mFollowAdapter);

        // A divider height of zero removes the gaps between list rows.
        mPtrlistview.getRefreshableView().setDividerHeight(0);

        mPtrlistview.doPullRefreshing(true, 200);

        mPtrlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadMore();
            }
        });
    }


    /**
     * Resetting page here means every pull-down restarts paging from the first page.
     */
    private void getData() {
        page = 0;
        AVQuery<AVUser> followeequery = AVUser.followeeQuery(userid, AVUser.class);
        followeequery.orderByDescending("updatedAt");
        // Including "followee" returns each followed user's data together with the relation rows.
        followeequery.include("followee");
        followeequery.limit(count);
        followeequery.findInBackground(new FindCallback<AVUser>() {
            public void done(List<AVUser> list,
                             AVException e) {
                if (e == null) {

                    // A page shorter than count is the last one, so pull-up loading is switched
                    // off; a full page switches it back on.
                    mPtrlistview.setPullLoadEnabled(list.size() >= count);

                    mFollowAdapter.setData(list);
                } else {
                    // 输出错误信息
                    T.l(" lsit error = " + e.getMessage());
                }
                // Runs on success and error alike so the pull-down indicator always closes.
                mPtrlistview.onPullDownRefreshComplete();
            }
        });
    }


    /**
     * Reads the page set by onPullUpToLoad, with the same order and include as getData so pages
     * line up.
     */
    private void loadMore() {

        AVQuery<AVUser> followeequery = AVUser.followeeQuery(userid, AVUser.class);
        followeequery.orderByDescending("updatedAt");
        followeequery.include("followee");
        followeequery.limit(count);
        // page 1 with count 20 skips the 20 rows getData already showed.
        followeequery.skip(count * page);
        followeequery.findInBackground(new FindCallback<AVUser>() {
            public void done(List<AVUser> list,
                             AVException e) {
                if (e == null) {

                    if (list.size() < count) {
                        mPtrlistview.setPullLoadEnabled(false);
                    }

                    mFollowAdapter.setMore(list);
                } else {
                    // Steps back the increment so the next pull-up retries the same page.
                    page--;
                    // 输出错误信息
                    T.l(" lsit error = " + e.getMessage());
                }
                // Closes the pull-up indicator whether the query succeeded or not.
                mPtrlistview.onPullUpLoadComplete();
            }
        });
    }
}
