/*
 * Shows the comments on one wiki figure record, lets the user post a new comment or a reply, and
 * reloads the list after a successful save. The intent's isVirtual flag picks the comment class
 * and the pointer field that every query and save uses. A pull-down runs getData for the first 20
 * comments, and a pull-up runs getMore for the next page. Each fills a fresh mTempEntities and
 * calls queryParent for each comment that has a parent pointer. queryHandler counts those lookups
 * and passes the list to the adapter only when the last one reports back, using isGetNewData to
 * choose between replacing and appending.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.Entity.WikiCommentEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.WikiCommentAdapter;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FigureCommentActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView  mTvTitle;
    @BindView(R.id.ll_new_commnet)
    LinearLayout mLlNewCommnet;
    @BindView(R.id.ll_et_comment)
    LinearLayout mLlEtComment;
    @BindView(R.id.iv_save_comment)
    ImageView mIvSaveComment;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.activity_figure_comment)
    LinearLayout mActivityFigureComment;
    @BindView(R.id.ll_circle_send_topic)
    FrameLayout mLlCircleSendTopic;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    /**
     * Object id of the figure whose comments are listed, read from the launching intent and used
     * as the pointer target in every query and save.
     */
    private String id;
    private WikiCommentAdapter mAdapter;
    /**
     * Name of the comment class that is queried and saved, set once in init from isVirtual.
     */
    private String object;
    /**
     * Object id of the comment being replied to; it is reset to an empty string whenever the
     * editor is opened or closed for a top-level comment.
     */
    private String parentid;
    /**
     * Pointer field on each comment that links it to the figure.
     */
    private String key;
    /**
     * Read by queryHandler to decide whether a finished page replaces the list (refresh) or is
     * appended to it (load more).
     */
    private boolean isGetNewData = true;
    /**
     * Entities of the page being loaded; each getData or getMore call replaces it, so a message
     * carrying an older list no longer matches it.
     */
    private List<WikiCommentEntity> mTempEntities;
    private int count = 20;
    /**
     * Zero-based page index; getMore skips count * page rows, so page 2 with count 20 skips 40.
     */
    private int page = 0;
    /**
     * Parent lookups started for the current page; the page is published when queryFinishCount
     * reaches this value.
     */
    private int         queryCount         = 0;
    private int         queryFinishCount   = 0;
    /**
     * Defaults to true when the intent has no isVirtual extra.
     */
    private boolean isVirtual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_figure_comment);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mTvTitle.setText("评论");
        id = getIntent().getStringExtra("id");
        isVirtual = getIntent().getBooleanExtra("isVirtual", true);
        // Opening the editor for a new comment clears any reply target left over from a tapped
        // comment, so the next save has no parent pointer.
        mLlNewCommnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentid = "";
                mEtComment.setHint("让我来吐槽");
                mLlNewCommnet.setVisibility(View.GONE);
                mLlEtComment.setVisibility(View.VISIBLE);
                mEtComment.requestFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        if (isVirtual) {
            object = "WikiVirtualFigureComment";
            key = "wikivirtualfigure";
        } else {
            object = "WikiFigureComment";
            key = "wikifigure";
        }

        if (isVirtual) {
            mAdapter = new WikiCommentAdapter(this, 2);
        } else {
            mAdapter = new WikiCommentAdapter(this, 3);
        }

        // Tapping a comment turns the editor into a reply: the tapped id becomes the parent_id of
        // the next save, and the hint names the user being answered.
        mAdapter.setItemClickListener(new WikiCommentAdapter.OnItemClick() {
            @Override
            public void onItemClick(String id, String username) {
                parentid = id;
                mLlNewCommnet.setVisibility(View.GONE);
                mLlEtComment.setVisibility(View.VISIBLE);
                mEtComment.setHint("回复：" + username);
            }
        });
        mPtrrecyclerview.getRefreshableView()
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // Starts the first load at once; the pull-down callback registered below is what runs
        // getData.
        mPtrrecyclerview.doPullRefreshing(true, 200);
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // The page index moves forward before the load, and getMore moves it back if that
                // page comes back empty.
                page++;
                getMore();
            }
        });

        mIvSaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });
    }

    /**
     * Reloads from the start by resetting the page index and both lookup counters, then queries up
     * to 20 comments of this figure with their authors included.
     */
    private void getData() {
        queryCount = 0;
        isGetNewData = true;
        queryFinishCount = 0;
        page = 0;
        mTempEntities = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo(key, AVObject.createWithoutData(isVirtual ? "WikiVirtualFigure" : "WikiFigure", id));
        // Including the author lets the loop read username, icon and author id without extra
        // requests.
        query.include("author");
        query.limit(20);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    boolean needRequestParent = false;
                    for (int i = 0; i < list.size(); i++) {
                        AVObject avObject = list.get(i);
                        WikiCommentEntity entity = new WikiCommentEntity();
                        entity.setContent(avObject.getString("content"));
                        entity.setUsername(avObject.getAVObject("author").getString("username"));
                        entity.setIcon(avObject.getAVObject("author").getString("icon"));
                        entity.setUserid(avObject.getAVObject("author").getObjectId());
                        entity.setTime(avObject.getUpdatedAt());
                        entity.setObjectid(avObject.getObjectId());

                        // A reply carries a parent pointer, and queryParent fills in the parent's
                        // text and author later. It writes into index i, which matches the
                        // entity's position in mTempEntities because each entity is added in loop
                        // order.
                        AVObject parent = avObject.getAVObject("parent_id");
                        if (parent != null) {
                            entity.setParent_objectid(parent.getObjectId());
                            entity.setIndex(i);
                            needRequestParent = true;
                            queryParent(entity.getParent_objectid(), i);
                        }
                        mTempEntities.add(entity);
                    }
                    // Without replies no message will reach queryHandler, so the page is published
                    // here directly.
                    if (!needRequestParent) {
                        mPtrrecyclerview.onPullDownRefreshComplete();
                        mAdapter.setData(mTempEntities);

                    }

                } else {
                    // An empty result or an error only ends the refresh animation, and the adapter
                    // keeps the comments it already shows.
                    mPtrrecyclerview.onPullDownRefreshComplete();
                }
            }
        });

    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Back first closes an open editor and resets it to a top-level comment. It falls through to
     * the default handling only when the editor is already hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLlEtComment.getVisibility() == View.VISIBLE) {
                parentid = "";
                mEtComment.setHint("让我来吐槽");
                mLlEtComment.setVisibility(View.GONE);
                mLlNewCommnet.setVisibility(View.VISIBLE);
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores empty text. Otherwise builds a comment of the current class with the current user as
     * author, the typed content and the figure pointer, plus a pointer to a comment of the same
     * class when replying.
     */
    private void sendComment() {
        if (!mEtComment.getText().toString().isEmpty()) {
            AVObject avobject = new AVObject(object);
            if (!T.e(parentid)) {
                avobject.put("parent_id", AVObject.createWithoutData(object, parentid));
            }
            avobject.put("author", AVUser.getCurrentUser());
            avobject.put("content", mEtComment.getText().toString());
            if (isVirtual) {
                avobject.put(key, AVObject.createWithoutData("WikiVirtualFigure", id));
            } else {
                avobject.put(key, AVObject.createWithoutData("WikiFigure", id));
            }
            // On success the editor is cleared and hidden, and the list is refreshed, which runs
            // getData again. On failure the typed text stays in place so it can be sent again.
            avobject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        T.sSuccess("保存成功");
                        mEtComment.setText("");
                        mLlNewCommnet.setVisibility(View.VISIBLE);
                        mLlEtComment.setVisibility(View.GONE);
                        mPtrrecyclerview.doPullRefreshing(true, 200);
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager
                                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } else {
                        T.l(e.getMessage());
                        T.sInfo("保存失败");
                    }
                }
            });

        }

    }

    /**
     * Puts in the two extras that init reads: isVirtual and id.
     */
    public static void start(Context mContext, boolean isVritual, String id) {
        Intent mIntent = new Intent(mContext, FigureCommentActivity.class);
        mIntent.putExtra("isVirtual", isVritual);
        mIntent.putExtra("id", id);
        mContext.startActivity(mIntent);
    }

    /**
     * Loads the page at index page with the same steps as getData but appends through setMore. For
     * example, page 1 with count 20 skips 20 rows and takes up to 20.
     */
    private void getMore() {
        isGetNewData = false;
        queryCount = 0;
        queryFinishCount = 0;
        mTempEntities = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo(key, AVObject.createWithoutData(isVirtual ? "WikiVirtualFigure" : "WikiFigure", id));
        query.include("author");
        query.limit(count);
        query.skip(count * page);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    boolean needRequestParent = false;
                    for (int i = 0; i < list.size(); i++) {
                        AVObject avObject = list.get(i);
                        WikiCommentEntity entity = new WikiCommentEntity();
                        entity.setContent(avObject.getString("content"));
                        entity.setUsername(avObject.getAVObject("author").getString("username"));
                        entity.setIcon(avObject.getAVObject("author").getString("icon"));
                        entity.setUserid(avObject.getAVObject("author").getObjectId());
                        entity.setTime(avObject.getUpdatedAt());
                        entity.setObjectid(avObject.getObjectId());
                        AVObject parent = avObject.getAVObject("parent_id");
                        if (parent != null) {
                            entity.setParent_objectid(parent.getObjectId());
                            entity.setIndex(i);
                            needRequestParent = true;
                            queryParent(entity.getParent_objectid(), i);
                        }
                        mTempEntities.add(entity);
                    }
                    if (!needRequestParent) {
                        mPtrrecyclerview.onPullUpLoadComplete();
                        mAdapter.setMore(mTempEntities);
                    }

                } else {
                    // Nothing more came back, so the increment made by the pull-up listener is
                    // undone and the next pull-up asks for the same page again.
                    page--;
                    mPtrrecyclerview.onPullUpLoadComplete();
                }
            }
        });

    }

    /**
     * Records one more pending lookup, then fetches the parent comment by id with its author. It
     * keeps the list that is current at call time, so the parent's details land in that list even
     * if a newer load has replaced mTempEntities. A message is posted whether or not the parent is
     * found, so the finish count can still reach queryCount.
     */
    private void queryParent(String parentid, final int index) {
        queryCount ++;
        final List<WikiCommentEntity> entities = mTempEntities;
        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo("objectId", parentid);
        query.include("author");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    WikiCommentEntity entity = entities.get(index);
                    entity.setParent_content(avObject.getString("content"));

                    // The parent's author may be missing, in which case only the parent content is
                    // filled in.
                    if (avObject.getAVObject("author") != null) {
                        entity.setParent_username(avObject.getAVObject("author").getString("username"));
                    }
                    entity.setReference(true);
                    queryHandler.sendMessage(queryHandler.obtainMessage(1, entities));
                } else {
                    entities.get(index).setReference(false);
                    queryHandler.sendMessage(queryHandler.obtainMessage(1, entities));
                }
            }
        });
    }

    // Publishes the loaded page once every parent-comment lookup has finished
    private Handler queryHandler = new Handler() {
        // Runs on the main thread that created this Handler. It drops messages whose list is no
        // longer mTempEntities, because they come from a load that a newer getData or getMore has
        // replaced. With three replies on a page, for example, the third message brings
        // queryFinishCount to 3, equal to queryCount, and only then is the page handed to the
        // adapter.
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != mTempEntities) {
                return;
            }
            queryFinishCount ++;
            if (queryFinishCount == queryCount) {
                if (isGetNewData) {
                    mPtrrecyclerview.onPullDownRefreshComplete();
                    mAdapter.setData(mTempEntities);
                } else {
                    mPtrrecyclerview.onPullUpLoadComplete();
                    mAdapter.setMore(mTempEntities);
                }
            }

        }
    };


}
