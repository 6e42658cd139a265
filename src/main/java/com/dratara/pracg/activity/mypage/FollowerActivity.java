/*
 * Lists the followers of a given user, in pages of count through a pull-to-refresh list. start
 * passes the user's id as the "id" extra, and init falls back to the current user's id in one
 * case. Pull-down runs getData, which resets page and replaces the list. Pull-up bumps page and
 * runs loadMore, which appends the next count rows. Unlike the followee screen, the queries set no
 * order, and a failed pull-down only closes the indicator.
 */
package com.dratara.pracg.activity.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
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
import com.dratara.pracg.adapter.FollowerAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.List;

public class FollowerActivity extends AppCompatActivity {

    private FollowerAdapter mFollowAdapter;
    /**
     * Zero-based page index; with count 20, page 2 makes loadMore skip 40 rows.
     */
    private int page = 0;
    private int count = 20;
    //   显示是谁的粉丝
    private String userid="";
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrlistview)
    PullToRefreshListView mPtrlistview;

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
     * Entry point; the id passed here picks whose followers are shown.
     */
    public static void start(Context context,String id)
    {
        Intent intent = new Intent(context,FollowerActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }



    private void init()
    {
       userid= getIntent().getStringExtra("id");
        // When T.e holds for the extra, the current user's followers are listed, which needs a
        // logged-in user because getObjectId is called on that user.
        if (T.e(userid)) {
            mTvTitle.setText("我的粉丝");
            userid = AVUser.getCurrentUser().getObjectId();
        }else {
            mTvTitle.setText("TA的粉丝");
        }

        StatusbarUtils.from(this).setLightStatusBar(true).process();

        // One adapter type serves both cases; only the title differs.
        mFollowAdapter = new FollowerAdapter(this);

        mPtrlistview.getRefreshableView().setAdapter(mFollowAdapter);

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

    private void getData()
    {
        // Every pull-down starts again from the first page.
        page = 0;
        AVQuery<AVUser> followerQuery = AVUser.followerQuery(userid, AVUser.class);

        // Including "follower" brings each follower's user data along with the relation rows.
        followerQuery.include("follower");
        followerQuery.limit(count);
        followerQuery.findInBackground(new FindCallback<AVUser>() {
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    // Fewer than count rows means no further page, so pull-up loading is switched
                    // off; a full page switches it back on.
                    mPtrlistview.setPullLoadEnabled(list.size() >= count);
                    mFollowAdapter.setData(list);
                }
                // A failed query leaves the old rows and the pull-load state unchanged and only
                // closes the indicator.
                mPtrlistview.onPullDownRefreshComplete();
            }
        });
    }


    private void loadMore()
    {
        AVQuery<AVUser> followerQuery = AVUser.followerQuery(userid, AVUser.class);
        // Skip is derived from the page already incremented by onPullUpToLoad, e.g. page 1 skips
        // the first 20.
        followerQuery.skip(count * page);
        followerQuery.include("follower");
        followerQuery.limit(count);
        followerQuery.findInBackground(new FindCallback<AVUser>() {
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {

                    if (list.size() < count)
                    {
                        mPtrlistview.setPullLoadEnabled(false);
                    }
                    mFollowAdapter.setMore(list);
                } else {
                    // Reverts the increment so the next pull-up asks for the same page.
                    page--;
                    // 输出错误信息
                    T.l(" lsit error = " + e.getMessage());
                }
                mPtrlistview.onPullUpLoadComplete();
            }
        });
    }

}
