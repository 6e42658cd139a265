/*
 * Shows a user's anime entries in a three-column grid, 30 at a time, through a pull-to-refresh
 * view. init takes the user id from the "id" extra or, in one case, from the current user, and
 * sets isother and the title to match. Pull-down runs getData, which resets page and replaces the
 * adapter's list with WikiAnime_UserRelation rows for that user, newest updatedAt first. Pull-up
 * bumps page and runs getMore, which skips count*page rows and appends. Both callbacks adjust the
 * pull-load switch from the page length and close their indicator.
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
import com.dratara.pracg.adapter.MyAnimListAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

public class MyAnimActivity extends AppCompatActivity {

    private MyAnimListAdapter mAdapter;
    //  查询个人的userID
    private String userid;
    private int page = 0;
    /**
     * Page size for both queries; page 2 makes getMore skip 60 rows.
     */
    private int count = 30;
    /**
     * True only when another user's id was passed; the adapter receives it at creation and it
     * never changes.
     */
    private boolean isother = false;


    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    @BindView(R.id.iv_back)
    ImageView mIvBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comic);
        ButterKnife.bind(this);

        init();
    }


    public static void start(Context context,String id)
    {

        Intent intent=new Intent(context,MyAnimActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    private void init()
    {
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        userid =getIntent().getStringExtra("id");
        // When T.e holds for the extra, the current user's list is shown, so a logged-in user is
        // needed here.
        if (T.e(userid)){
            mTvTitle.setText("我的动画");
            userid = AVUser.getCurrentUser().getObjectId();
        }else {
            isother =true;
            mTvTitle.setText("TA的动画");
        }

        // Built after init has decided isother, since the flag is fixed at construction.
        mAdapter = new MyAnimListAdapter(this,isother);

        // Three entries per row.
        mPtrrecyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(this,3));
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
                page ++;
                getMore();
            }
        });

    }


    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }


    public void getData() {
        // Each pull-down restarts paging from the first page.
        page = 0;
        AVQuery<AVObject> albumquery = new AVQuery<>("WikiAnime_UserRelation");
        // createWithoutData builds a pointer to the _User row with that id, so the query matches
        // relation rows by that pointer without fetching the user first.
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User",userid));
        albumquery.limit(count);
        // Including "anime" returns each related anime's data with its relation row.
        albumquery.include("anime");
        albumquery.orderByDescending("updatedAt");
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Logs the row count, or 0 when no list came back.
                T.l(""+(list == null ? 0 : list.size()));
                if (e == null) {
                    mAdapter.setData(list);
                    // A short page is the last one, so pull-up loading is switched off; a full page switches it on.
                    mPtrrecyclerview.setPullLoadEnabled(list.size() >= count);
                }else {
                    T.l(e.getMessage());
                }
                // Closes the pull-down indicator on success and error alike.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });
    }


    /**
     * Appends the next page using the same filter, order and include as getData so pages line up.
     */
    public void getMore() {
        AVQuery<AVObject> albumquery = new AVQuery<>("WikiAnime_UserRelation");
        albumquery.whereEqualTo("user", AVObject.createWithoutData("_User",userid));
        albumquery.limit(count);
        albumquery.include("anime");
        albumquery.orderByDescending("updatedAt");
        // With count 30 and page 1, this skips the 30 rows getData already loaded.
        albumquery.skip(count * page);
        albumquery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    mAdapter.setMore(list);

                }
                // An error is logged, the page is stepped back and pull-up stays on. Otherwise a
                // null list or a short page switches pull-up off.
                if (e != null) {
                    T.l(e.getMessage());
                    page--;
                } else if (list == null || list.size()<count)
                    mPtrrecyclerview.setPullLoadEnabled(false);

                // Always closes the pull-up indicator, whatever the query returned.
                mPtrrecyclerview.onPullUpLoadComplete();
            }
        });
    }


    
}
