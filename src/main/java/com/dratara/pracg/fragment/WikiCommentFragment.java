/*
 * Shows and posts comments for one wiki entry held in the AVOSCloud backend, with the entry kind,
 * the entry id and a viewpoint tab taken from the fragment arguments. createView binds the views
 * and calls init, which fills the shared object, key, id and viewpoint fields, sets up the adapter
 * and pull-to-refresh, and starts the first refresh. getData replaces the list and getMore appends
 * a page: each builds a batch in mTempEntities and starts queryParent for every reply. Each
 * queryParent callback sends a message to queryHandler, which publishes the batch to the adapter
 * once the finished count matches the started count. sendComment posts a reply to the comment
 * picked by an item click, and the new-comment bar opens the create screen only while
 * validCreateComment has left enableComment true.
 */
package com.dratara.pracg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.dratara.pracg.activity.WikiCreateCommentActivity;
import com.dratara.pracg.adapter.WikiCommentAdapter;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WikiCommentFragment extends BaseFragment {

    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    @BindView(R.id.iv_save_comment)
    ImageView mIvSaveComment;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.ll_et_comment)
    LinearLayout mLlEtComment;
    @BindView(R.id.ll_new_commnet)
    LinearLayout mLlNewCommnet;

    private WikiCommentAdapter mAdapter;

    /**
     * Backend class that comments are queried from and saved to, set from type in init; removing
     * "Comment" from it gives the entry class, e.g. "WikiBookComment" becomes "WikiBook".
     */
    private String object;
    /**
     * Name of the pointer field on each comment that refers to the wiki entry.
     */
    private String key;
    private String id;
    /**
     * objectId of the comment being replied to, set by an item click; it stays null until the
     * first click.
     */
    private String parentid;
    /**
     * Value that the viewpoint field must match; the empty string for position 0 turns the filter
     * off.
     */
    private String viewpoint;
    /**
     * Tab index read from the "p" argument; values 0 to 4 choose the viewpoint filter and decide
     * what onClick passes on.
     */
    private int position = 0;
    /**
     * Page size for load-more queries; the number of rows skipped is count * page, so page 2 skips
     * 40.
     */
    private int count = 20;
    private int page = 0;
    /**
     * Entry kind read from the "type" argument; 0 to 3 select the comment class, the pointer key
     * and the entry class.
     */
    private int type = 0;
    /**
     * Gates the new-comment bar; validCreateComment clears it once the user already has a comment
     * with a viewpoint on this entry.
     */
    private boolean enableComment = true;

    @Override
    public View createView() {
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.comment_layout, null);
        ButterKnife.bind(this, rootview);
        init();
        return rootview;
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound views. A type outside 0 to 3
     * leaves object and key null, and a position outside 0 to 4 leaves viewpoint null.
     */
    private void init() {
        Bundle bundle = getArguments();
        position = bundle.getInt("p");
        type = bundle.getInt("type");
        id = bundle.getString("id");
        switch (type) {
            case 0:
                object = "WikiAnimeComment";
                key = "wikianime";
                break;
            case 1:
                object = "WikiBookComment";
                key = "wikibook";
                break;
            case 2:
                object = "WikiVirtualFigureComment";
                key = "wikivirtualfigure";
                break;
            case 3:
                object = "WikiFigureComment";
                key = "wikifigure";
                break;
        }
        switch (position) {
            case 0:
                viewpoint = "";
                break;
            case 1:
                viewpoint = "好看";
                break;
            case 2:
                viewpoint = "尚可";
                break;
            case 3:
                viewpoint = "渣作";
                break;
            case 4:
                viewpoint = "资源";
                break;
        }
        mAdapter = new WikiCommentAdapter(mContext, type);
        // A tap on a comment swaps the new-comment bar for the reply input, shows the author's
        // name in the hint and raises the soft keyboard.
        mAdapter.setItemClickListener(new WikiCommentAdapter.OnItemClick() {
            @Override
            public void onItemClick(String id, String username) {
                T.l("onclick ");
                // Stored so that the next sendComment saves its reply with a pointer to this
                // comment.
                parentid = id;
                mLlNewCommnet.setVisibility(View.GONE);
                mLlEtComment.setVisibility(View.VISIBLE);
                mEtComment.setHint("回复：" + username);
                mEtComment.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        mPtrrecyclerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // Starts the first pull-down refresh after a 200 ms delay.
        mPtrrecyclerview.doPullRefreshing(true, 200L);
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Incremented before getMore runs, so the first load-more skips count * 1 = 20
                // rows, which are the rows getData already showed.
                page++;
                getMore();
            }
        });
        mIvSaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The check runs in the background, so enableComment stays true until its callback
        // arrives.
        validCreateComment();
    }

    /**
     * Combines "points to this entry" with "author is the current user" in an AND query. If any
     * match has a non-empty viewpoint, commenting is disabled. When there are matches but none has
     * a viewpoint, the flag is left unchanged, and an empty or failed result sets it back to true.
     */
    private void validCreateComment() {
        AVQuery<AVObject> cq1 = new AVQuery<>(object);

        switch (type) {
            case 0:
                cq1.whereEqualTo(key, AVObject.createWithoutData("WikiAnime", id));
                break;
            case 1:
                cq1.whereEqualTo(key, AVObject.createWithoutData("WikiBook", id));
                break;
            case 2:
                cq1.whereEqualTo(key, AVObject.createWithoutData("WikiVirtualFigure", id));
                break;
            case 3:
                cq1.whereEqualTo(key, AVObject.createWithoutData("WikiFigure", id));
                break;
        }

        AVQuery<AVObject> cq2 = new AVQuery<>(object);
        cq2.whereEqualTo("author", AVUser.getCurrentUser());

        AVQuery<AVObject> and = AVQuery.and(Arrays.asList(cq1, cq2));
        and.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    // A previous comment with a viewpoint means the user has already rated
                    for (AVObject avObject : list) {
                        if (!TextUtils.isEmpty(avObject.getString("viewpoint"))) {
                            enableComment = false;
                            break;
                        }
                    }
                } else {
                    enableComment = true;
                }
            }
        });
    }

    /**
     * Does nothing when the input is empty. On success it clears the input and restores the
     * new-comment bar, but it does not reload the list; a failure only shows a message.
     */
    private void sendComment() {
        if (!mEtComment.getText().toString().isEmpty()) {
            AVObject avobject = new AVObject(object);
            avobject.put("parent_id", AVObject.createWithoutData(object, parentid));
            avobject.put("author", AVUser.getCurrentUser());
            avobject.put("content", mEtComment.getText().toString());
            // With an empty viewpoint the reply stays out of the filtered tabs, and
            // validCreateComment does not count it as a rating.
            avobject.put("viewpoint", "");

            switch (type) {
                case 0:
                    avobject.put(key, AVObject.createWithoutData("WikiAnime", id));
                    break;
                case 1:
                    avobject.put(key, AVObject.createWithoutData("WikiBook", id));
                    break;
                case 2:
                    avobject.put(key, AVObject.createWithoutData("WikiVirtualFigure", id));
                    break;
                case 3:
                    avobject.put(key, AVObject.createWithoutData("WikiFigure", id));
                    break;
            }

            avobject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        T.sSuccess("保存成功");
                        mEtComment.setText("");
                        mLlNewCommnet.setVisibility(View.VISIBLE);
                        mLlEtComment.setVisibility(View.GONE);
                    } else {
                        T.l(e.getMessage());
                        T.sInfo("保存失败");
                    }
                }
            });

        }
    }

    /**
     * Batch built by the latest getData or getMore. queryParent compares its own snapshot against
     * this reference to drop callbacks from a batch that has since been replaced.
     */
    private List<WikiCommentEntity> mTempEntities;

    /**
     * queryCount counts the parent lookups started for the current batch and queryFinishCount
     * counts the ones that have reported back; queryHandler publishes when the two are equal.
     */
    private int queryCount = 0;
    private int queryFinishCount = 0;
    /**
     * Picks how queryHandler publishes: true replaces the adapter data and ends the pull-down,
     * false appends and ends the load-more.
     */
    private boolean isGetNewData = true;

    /**
     * Resets the counters, the page and the batch, then fetches the first 20 comments on the
     * entry, ANDed with the viewpoint filter when one is set. If the page has no replies it is
     * published at once; otherwise queryHandler publishes it. An empty or failed result only ends
     * the refresh and leaves the adapter data unchanged.
     */
    private void getData() {

        queryCount = 0;
        isGetNewData = true;
        queryFinishCount = 0;
        page = 0;
        mTempEntities = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(object);
        // Builds the same entry pointer that validCreateComment uses, with the class taken from
        // object, e.g. "WikiAnimeComment" gives "WikiAnime".
        query.whereEqualTo(key, AVObject.createWithoutData(object.replace("Comment", ""), id));

        if (viewpoint.equals("")) {
            // Including author loads the author object, so its username, icon and id can be read
            // below.
            query.include("author");
            query.limit(20);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (list != null && list.size() > 0) {
                        boolean isNeedQueryParent = false;
                        for (int i = 0; i < list.size(); i++) {
                            AVObject avObject = list.get(i);
                            WikiCommentEntity entity = new WikiCommentEntity();
                            entity.setContent(avObject.getString("content"));
                            entity.setUsername(avObject.getAVObject("author").getString("username"));
                            entity.setIcon(avObject.getAVObject("author").getString("icon"));
                            entity.setUserid(avObject.getAVObject("author").getObjectId());
                            entity.setTime(avObject.getUpdatedAt());
                            entity.setObjectid(avObject.getObjectId());
                            AVObject pr = avObject.getAVObject("parent_id");
                            if (pr != null) {
                                entity.setParent_objectid(pr.getObjectId());
                                // Because the batch list is new, i is also the entity's position
                                // in mTempEntities, and queryParent's callback uses i to find the
                                // entity it fills in.
                                entity.setIndex(i);
                                isNeedQueryParent = true;
                                // The lookup is started before the entity is added on the next
                                // line, so its callback relies on mTempEntities.get(i) existing by
                                // the time it runs.
                                queryParent(entity.getParent_objectid(), i);
                            }
                            mTempEntities.add(entity);
                        }
                        // queryHandler gets no messages when no lookup was started, so a batch
                        // without replies has to be published here.
                        if (!isNeedQueryParent) {
                            mPtrrecyclerview.onPullDownRefreshComplete();
                            mAdapter.setData(mTempEntities);
                        }
                    } else {
                        mPtrrecyclerview.onPullDownRefreshComplete();
                    }
                }
            });
        } else {
            AVQuery<AVObject> q2 = new AVQuery<>(object);
            q2.whereEqualTo("viewpoint", viewpoint);
            // The viewpoint tabs AND the entry query with an exact match on viewpoint; the rest
            // mirrors the branch above.
            AVQuery<AVObject> and = AVQuery.and(Arrays.asList(query, q2));
            and.limit(20);
            and.include("author");
            and.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (list != null && list.size() > 0) {
                        boolean isNeedQueryParent = false;
                        for (int i = 0; i < list.size(); i++) {
                            AVObject avObject = list.get(i);
                            WikiCommentEntity entity = new WikiCommentEntity();
                            entity.setContent(avObject.getString("content"));
                            entity.setUsername(avObject.getAVObject("author").getString("username"));
                            entity.setIcon(avObject.getAVObject("author").getString("icon"));
                            entity.setUserid(avObject.getAVObject("author").getObjectId());
                            entity.setTime(avObject.getUpdatedAt());
                            entity.setObjectid(avObject.getObjectId());
                            AVObject pr = avObject.getAVObject("parent_id");
                            if (pr != null) {
                                entity.setParent_objectid(pr.getObjectId());
                                entity.setIndex(i);
                                isNeedQueryParent = true;
                                queryParent(entity.getParent_objectid(), i);
                            }
                            mTempEntities.add(entity);
                        }
                        if (!isNeedQueryParent) {
                            mPtrrecyclerview.onPullDownRefreshComplete();
                            mAdapter.setData(mTempEntities);
                        }
                    } else {
                        mPtrrecyclerview.onPullDownRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Works like getData but keeps page, skips count * page rows and appends with setMore. For
     * example, the second pull-up has page 2, so it skips 40 rows and asks for 20.
     */
    private void getMore() {
        isGetNewData = false;
        queryCount = 0;
        queryFinishCount = 0;
        mTempEntities = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo(key, AVObject.createWithoutData(object.replace("Comment", ""), id));

        if (viewpoint.equals("")) {
            query.include("author");
            query.limit(count);
            query.skip(count * page);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (list != null && list.size() > 0) {
                        boolean isNeedQueryParent = false;
                        for (int i = 0; i < list.size(); i++) {
                            AVObject avObject = list.get(i);
                            WikiCommentEntity entity = new WikiCommentEntity();
                            entity.setContent(avObject.getString("content"));
                            entity.setUsername(avObject.getAVObject("author").getString("username"));
                            entity.setIcon(avObject.getAVObject("author").getString("icon"));
                            entity.setUserid(avObject.getAVObject("author").getObjectId());
                            entity.setTime(avObject.getUpdatedAt());
                            entity.setObjectid(avObject.getObjectId());
                            AVObject pr = avObject.getAVObject("parent_id");
                            if (pr != null) {
                                entity.setParent_objectid(pr.getObjectId());
                                entity.setIndex(i);
                                isNeedQueryParent = true;
                                queryParent(entity.getParent_objectid(), i);
                            }
                            mTempEntities.add(entity);
                        }
                        if (!isNeedQueryParent) {
                            mPtrrecyclerview.onPullUpLoadComplete();
                            mAdapter.setMore(mTempEntities);
                        }
                    } else {
                        // An empty or failed page only ends the load-more, and no rows are
                        // appended.
                        mPtrrecyclerview.onPullUpLoadComplete();
                    }
                }
            });
        } else {
            AVQuery<AVObject> q2 = new AVQuery<>(object);
            q2.whereEqualTo("viewpoint", viewpoint);
            AVQuery<AVObject> and = AVQuery.and(Arrays.asList(query, q2));
            and.limit(count);
            and.skip(count * page);
            and.include("author");
            and.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (list != null && list.size() > 0) {
                        boolean isNeedQueryParent = false;
                        for (int i = 0; i < list.size(); i++) {
                            AVObject avObject = list.get(i);
                            WikiCommentEntity entity = new WikiCommentEntity();
                            entity.setContent(avObject.getString("content"));
                            entity.setUsername(avObject.getAVObject("author").getString("username"));
                            entity.setIcon(avObject.getAVObject("author").getString("icon"));
                            entity.setUserid(avObject.getAVObject("author").getObjectId());
                            entity.setTime(avObject.getUpdatedAt());
                            entity.setObjectid(avObject.getObjectId());
                            AVObject pr = avObject.getAVObject("parent_id");
                            if (pr != null) {
                                entity.setParent_objectid(pr.getObjectId());
                                isNeedQueryParent = true;
                                entity.setIndex(i);
                                queryParent(entity.getParent_objectid(), i);
                            }
                            mTempEntities.add(entity);
                        }
                        if (!isNeedQueryParent) {
                            mPtrrecyclerview.onPullUpLoadComplete();
                            mAdapter.setMore(mTempEntities);
                        }
                    } else {
                        mPtrrecyclerview.onPullUpLoadComplete();
                    }
                }
            });
        }
    }


    // Publishes the collected entities once every parent lookup has finished
    private Handler queryHandler = new Handler() {
        // Each message marks one finished parent lookup. Stale callbacks return before sending, so
        // the count only reflects the current batch.
        @Override
        public void handleMessage(Message msg) {
            queryFinishCount++;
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

    /**
     * Fetches the comment being replied to by its objectId, including its author, and stores that
     * comment's content and author name on the entity at index. Both the found and the not-found
     * paths send one message, so queryFinishCount can reach queryCount; the not-found path also
     * covers a failed query.
     */
    private void queryParent(String parentid, final int index) {
        queryCount++;
        // Snapshot of the batch reference taken when the lookup starts, used in the callback to
        // detect a batch that has since been replaced.
        final List<WikiCommentEntity> entities = mTempEntities;
        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo("objectId", parentid);
        query.include("author");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // A newer getData or getMore has replaced the batch, so the result is discarded
                // without a message and the new batch's counts are not disturbed.
                if (entities != mTempEntities) {
                    return;
                }
                if (avObject != null) {
                    WikiCommentEntity entity = mTempEntities.get(index);
                    entity.setParent_content(avObject.getString("content"));
                    if (avObject.getAVObject("author") != null) {
                        entity.setParent_username(avObject.getAVObject("author").getString("username"));
                    }
                    entity.setReference(true);
                    queryHandler.sendEmptyMessage(1);
                } else {
                    mTempEntities.get(index).setReference(false);
                    queryHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Bound to the new-comment bar. Positions 1 to 3 are shifted down by one, e.g. position 2
     * passes 1; position 0 passes 0, and position 4 opens nothing.
     */
    @OnClick(R.id.ll_new_commnet)
    public void onClick() {
        if (enableComment) {
            if (position > 0 && position < 4) {
                WikiCreateCommentActivity.start(mContext, id, type, position - 1);
            } else if (position == 0) {
                WikiCreateCommentActivity.start(mContext, id, type, position);
            }
        }else{
            T.sInfo("已经评价过了~");
        }
    }
}
