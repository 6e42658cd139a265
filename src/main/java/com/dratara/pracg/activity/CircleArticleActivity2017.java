/*
 * Shows one circle article and its comments in a pull-to-refresh list. The presenter fetches the
 * data and calls back through the CircleArticleView methods. A pull-down resets page and requests
 * the head; setHeadData replaces all items with that head and then requests comment page 0, and
 * setCommentData appends each returned page below it. Pull-up advances page and requests the next
 * comments. The head and the comments share one MultiTypeAdapter, and each is drawn by the
 * provider registered for its class.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.Entity.CircleArticleCommentEntity;
import com.dratara.pracg.Entity.CircleArticleHeadEntity;
import com.dratara.pracg.Entity.provider.CircleArticleCommentProvider;
import com.dratara.pracg.Entity.provider.CircleArticleHeadProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.p.CircleArticlePresenter;
import com.dratara.pracg.mvp.v.CircleArticleView;
import com.dratara.pracg.utils.ShareUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class CircleArticleActivity2017 extends MvpActivity<CircleArticleView, CircleArticlePresenter> implements CircleArticleView {
  @BindView(R.id.iv_circle_article_back)
  FrameLayout mIvCircleArticleBack;
  @BindView(R.id.iv_circle_article_share)
  ImageView mIvCircleArticleShare;
  @BindView(R.id.iv_comment)
  ImageView mIvComment;
  @BindView(R.id.iv_comment_count)
  TextView mIvCommentCount;
  @BindView(R.id.recycerview)
  PullToRefreshRecyclerView mRecycerview;
  @BindView(R.id.activity_circle_article2017)
  CoordinatorLayout mActivityCircleArticle2017;
  private String articleID;
  private boolean isSkipComment;
  private LinearLayoutManager mLinearLayoutManager;
  private MultiTypeAdapter mAdapter;
  private Items mItems;
  /**
   * Last head passed to setHeadData; it stays null until the first load arrives, and share does
   * nothing while it is null.
   */
  private CircleArticleHeadEntity mHeadEntity;
  /**
   * Comments per page; a shorter page turns pull-up loading off.
   */
  private int count = 10;
  private int page = 0;

  @Override protected CircleArticlePresenter createPresenter() {
    return new CircleArticlePresenter();
  }

  @Override public void setHeadData(CircleArticleHeadEntity entity) {

    mHeadEntity = entity;
    // Clearing also drops the old comments, so a refresh rebuilds the list from the head down.
    mItems.clear();
    mItems.add(entity);
    mAdapter.notifyDataSetChanged();
    mRecycerview.onPullDownRefreshComplete();
    // Comments are requested only after the head is added, so they land after it in mItems; page
    // was reset to 0 by the pull-down.
    mPresenter.getComment(page, count);

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_circle_article2017);
    ButterKnife.bind(this);
    init();
  }


  public static void start(Context mContext, String objId, boolean isSkipComment) {
    T.l("start " + objId);
    Intent intent = new Intent(mContext, CircleArticleActivity2017.class);
    intent.putExtra("objId", objId);
    intent.putExtra("isSkipComment", isSkipComment);
    mContext.startActivity(intent);
  }

  /**
   * A comment sent from the editor (RESULT_OK) shows after the list reloads through its pull-down
   * refresh.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      mRecycerview.doPullRefreshing(true, 200);
    }
  }

  private void skipToPosition(int position) {
    mLinearLayoutManager.scrollToPosition(position);
  }

  private void init() {

    Intent intent = getIntent();
    articleID = intent.getStringExtra("objId");
    isSkipComment = intent.getBooleanExtra("isSkipComment", false);
    mItems = new Items();
    mAdapter = new MultiTypeAdapter(mItems);
    //注册类型，加入items时按类型交给对应的 provider 处理
    mAdapter.register(CircleArticleHeadEntity.class, new CircleArticleHeadProvider(this));
    mAdapter.register(CircleArticleCommentEntity.class, new CircleArticleCommentProvider());
    mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mRecycerview.getRefreshableView().setLayoutManager(mLinearLayoutManager);
    mRecycerview.getRefreshableView().setAdapter(mAdapter);
    mIvCircleArticleBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    mIvComment.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EditCommentActivity.start(CircleArticleActivity2017.this, articleID);
      }
    });
    mIvCircleArticleShare.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Share needs the head's title and image, so it waits for the first load.
        if (mHeadEntity == null) {
          return;
        }
        ShareUtils.share(CircleArticleActivity2017.this, articleID, mHeadEntity.getTitle(), mHeadEntity.getImage(), ShareUtils.ShareType.Article);
      }
    });
    mRecycerview.doPullRefreshing(true, 200);
    mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Only the head is requested here; the comment request follows in setHeadData, using this
        // reset page.
        page = 0;
        mPresenter.getHeadData(articleID);
      }

      @Override public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
        // Page is advanced before the request, so the first pull-up asks for page 1.
        page++;
        mPresenter.getComment(page,count);
      }
    });
  }






  @Override public void setCommentData(List<CircleArticleCommentEntity> commentDatas) {
    mItems.addAll(commentDatas);
    mAdapter.notifyDataSetChanged();
    mRecycerview.onPullUpLoadComplete();
    // A short page, such as 4 of 10, is treated as the last and disables pull-up; a full page
    // enables it again, which matters after a refresh.
    if (commentDatas.size() < count) {
      mRecycerview.setPullLoadEnabled(false);
    } else {
      mRecycerview.setPullLoadEnabled(true);
    }
  }
}
