/*
 * Personal page that lists message-flow items under a header row, in a pull-to-refresh
 * RecyclerView. The list is backed by a MultiTypeAdapter, which picks a provider by each item's
 * class. Pull-down resets the page and asks the presenter for the first batch, which arrives in
 * setData. Pull-up advances the page and asks for more, which arrives in setMore. After each full
 * rebuild the header entity sits at index 0, and EventBus IM events and onResume rebind just that
 * row. Signed-out users see only the header, and the settings icon sends them to login.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.Entity.FollowMessageEntity;
import com.dratara.pracg.Entity.MessageHeaderEntity;
import com.dratara.pracg.Entity.provider.FollowProvider;
import com.dratara.pracg.Entity.provider.Message.LikeProvider;
import com.dratara.pracg.Entity.provider.Message.LoveProvider;
import com.dratara.pracg.Entity.provider.Message.MessageAtInArticleCommentProvider;
import com.dratara.pracg.Entity.provider.Message.MessageAtInArticleProvider;
import com.dratara.pracg.Entity.provider.Message.MessageHeaderProvider;
import com.dratara.pracg.Entity.provider.Message.MessageNoParentProvider;
import com.dratara.pracg.Entity.provider.Message.MessageWithParentProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.m.LikeEntity;
import com.dratara.pracg.mvp.m.LoveEntity;
import com.dratara.pracg.mvp.m.MessageAtInArticleCommentEntity;
import com.dratara.pracg.mvp.m.MessageAtInArticleEntity;
import com.dratara.pracg.mvp.m.MessageFlowCommentNoParentEntity;
import com.dratara.pracg.mvp.m.MessageFlowCommentWithParentEntity;
import com.dratara.pracg.mvp.p.MypagePresenter;
import com.dratara.pracg.mvp.v.MypageView;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class MyPageActivity extends MvpActivity<MypageView, MypagePresenter> implements View.OnClickListener, MypageView {


    @BindView(R.id.iv_back)
    View mIvBack;
    @BindView(R.id.iv_message)
    ImageView mIvMessage;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private MultiTypeAdapter mMultiTypeAdapter;
    /**
     * Backing list handed to the adapter; the code edits it in place and then notifies the
     * adapter.
     */
    private Items messageItemTypes;

    /**
     * One header instance is reused across every rebuild of the list.
     */
    private MessageHeaderEntity mMessageHeaderEntity;
    /**
     * 0 means the first batch; each pull-up raises it, and pull-down resets it.
     */
    private int page = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypage_layout);
        ButterKnife.bind(this);
        // Registration is paired with the unregister in onDestroy; EventBus delivers to the
        // onEvent method by its name.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected MypagePresenter createPresenter() {
        return new MypagePresenter();
    }

    /**
     * Any IM message event rebinds only row 0, the header, and leaves the message items untouched.
     */
    public void onEvent(LCIMIMTypeMessageEvent messageEvent) {
        mMultiTypeAdapter.notifyItemChanged(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        // Signed out: the list is cut back to the header alone, so items loaded earlier disappear.
        if (AVUser.getCurrentUser() == null) {
            messageItemTypes.clear();
            messageItemTypes.add(mMessageHeaderEntity);
            mMultiTypeAdapter.notifyDataSetChanged();
        } else {
            // Signed in: only the header row is rebound, and the loaded items stay.
            mMultiTypeAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_setting:
                // Settings require a signed-in user; otherwise the login screen opens instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                break;
        }
    }

    private void init() {
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        mPullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        messageItemTypes = new Items();
        // The adapter wraps this same Items instance, which is why later clear/add calls plus a
        // notify update the screen.
        mMultiTypeAdapter = new MultiTypeAdapter(messageItemTypes);
        mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mMultiTypeAdapter);
        // Each entity class is mapped to its own provider, so the class of an item decides how its
        // row is drawn.
        mMultiTypeAdapter.register(MessageHeaderEntity.class, new MessageHeaderProvider(this));
        mMultiTypeAdapter.register(MessageFlowCommentNoParentEntity.class, new MessageNoParentProvider(this));
        mMultiTypeAdapter.register(MessageFlowCommentWithParentEntity.class, new MessageWithParentProvider(this));
        mMultiTypeAdapter.register(LoveEntity.class, new LoveProvider(this));
        mMultiTypeAdapter.register(MessageAtInArticleEntity.class, new MessageAtInArticleProvider(this));
        mMultiTypeAdapter.register(MessageAtInArticleCommentEntity.class, new MessageAtInArticleCommentProvider(this));
        mMultiTypeAdapter.register(LikeEntity.class, new LikeProvider(this));
        mMultiTypeAdapter.register(FollowMessageEntity.class, new FollowProvider(this));

        // Created after the adapter but before any refresh, which adds it as the first item.
        mMessageHeaderEntity = new MessageHeaderEntity();
        mMultiTypeAdapter.notifyDataSetChanged();

        mIvBack.setOnClickListener(this);
        mIvMessage.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);

        //下拉刷新与上拉加载更多
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Resetting here means the next pull-up asks for page 1.
                page = 0;
                if (AVUser.getCurrentUser() != null) {
                    mPresenter.fetchData();
                } else {
                    // Signed out: no fetch runs, so the refresh indicator is ended at once.
                    mPullToRefreshRecyclerView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // The page advances before the sign-in check, so the first pull-up passes 1 to
                // fetchMore.
                page++;
                if (AVUser.getCurrentUser() != null) {
                    mPresenter.fetchMore(page);
                }
            }
        });

        // Starts the first load through the same pull-down path, running onPullDownToRefresh
        // above.
        mPullToRefreshRecyclerView.doPullRefreshing(true, 200);
    }

    @Override
    public void setData(Items data) {
        // Results that arrive while signed out are dropped, and the list is left as it was.
        if (AVUser.getCurrentUser() != null) {
            mPullToRefreshRecyclerView.onPullDownRefreshComplete();
            // A batch under 20 is taken as the last one, so 15 items turn pull-up off and 20 turn
            // it on.
            if (data.size() < 20) {
                mPullToRefreshRecyclerView.setPullLoadEnabled(false);
            } else {
                mPullToRefreshRecyclerView.setPullLoadEnabled(true);
            }
            // The list is replaced whole: header first, then the new batch.
            messageItemTypes.clear();
            messageItemTypes.add(mMessageHeaderEntity);
            messageItemTypes.addAll(data);
            mMultiTypeAdapter.notifyDataSetChanged();
            // Showing the list clears the app-wide new-message flag.
            App.getApp().setHasNewMessageFlow(false);
        }
    }

    @Override
    public void setMore(Items data) {
        if (AVUser.getCurrentUser() != null) {
            T.l("setmore " + (data == null ? 0 : data.size()));
            mPullToRefreshRecyclerView.onPullUpLoadComplete();
            // A null batch turns off pull-up and leaves the list unchanged.
            if (data == null) {
                mPullToRefreshRecyclerView.setPullLoadEnabled(false);
            } else {
                if (data.size() < 20) {
                    mPullToRefreshRecyclerView.setPullLoadEnabled(false);
                } else {
                    mPullToRefreshRecyclerView.setPullLoadEnabled(true);
                }
                // More items are appended after the existing ones, keeping the header and earlier
                // pages.
                messageItemTypes.addAll(data);
                mMultiTypeAdapter.notifyDataSetChanged();
            }
        }
    }
}
