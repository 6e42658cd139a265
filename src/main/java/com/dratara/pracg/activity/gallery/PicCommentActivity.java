/*
 * Shows the comments on one album picture and lets the user post new comments or replies to it.
 * Comments come from the AlbumPicComment class, filtered by a pointer to the AlbumPic whose
 * objectId arrives as the "id" extra. Pull-down calls getData for the first page, and pull-up
 * calls getMore for later pages. Posting runs in a fixed chain, submitComment then getAlbumClassid
 * then saveComment, because the new comment also needs the picture's album class, which is fetched
 * first. Tapping a row switches the input into reply mode through isReply and parent_id, and a
 * successful save resets the input and starts a fresh pull-down refresh.
 */
package com.dratara.pracg.activity.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.dratara.pracg.Entity.Albumclassentity;
import com.dratara.pracg.Entity.PicCommentEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.PicCommentAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

public class PicCommentActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrlistview)
    PullToRefreshListView mPtrlistview;
    @BindView(R.id.ll_new_commnet)
    LinearLayout mLlNewCommnet;
    @BindView(R.id.et_comment)
    EditText mEtComment;
    @BindView(R.id.iv_save_comment)
    ImageView mIvSaveComment;
    @BindView(R.id.ll_et_comment)
    LinearLayout mLlEtComment;
    private PicCommentAdapter mAdapter;
    /**
     * ObjectId of the AlbumPic being commented on, read once from the intent; every query and
     * every saved comment points at it.
     */
    private String id;
    private int page = 0;
    /**
     * Page size; together with page it gives the skip offset, so page 2 skips 40 rows and asks for
     * rows 41 to 60.
     */
    private int count = 20;
    /**
     * Text captured by submitComment and read later by saveComment, once the album class lookup
     * has finished.
     */
    private String comment;
    private String parent_id;
    /**
     * When isReply is true, the next save attaches parent_id as the parent comment. A row tap sets
     * it; a back press or a successful save clears it. parent_id itself is not cleared, so isReply
     * alone decides whether it is used.
     */
    private boolean isReply = false;
    /**
     * Album class objectId, filled by getAlbumClassid just before saveComment runs; saveComment
     * stores it as the comment's albumclass pointer.
     */
    private String albumclassid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_comment);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        StatusbarUtils.from(this)
                .setLightStatusBar(true)//暗色字体图标，状态栏设置为ture
                .process();
        id = getIntent().getStringExtra("id");
        mTvTitle.setText("图片评论");
        mAdapter = new PicCommentAdapter(this);
        // Pull-up loading starts enabled; getData and getMore turn it off once a page comes back
        // with fewer than count rows.
        mPtrlistview.setPullLoadEnabled(true);
        ((ListView) mPtrlistview.getRefreshableView()).setAdapter(mAdapter);
        mPtrlistview.doPullRefreshing(true, 200);
        mPtrlistview.getRefreshableView().setDividerHeight(0);
        mPtrlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request so that getMore computes the next
                // offset; getMore steps it back if the query fails.
                page += 1;
                getMore();
            }
        });
        ((ListView) mPtrlistview.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Enters reply mode: the tapped comment becomes the parent of the next saved
                // comment, and the input row replaces the new-comment button with a hint naming
                // that comment's author.
                isReply = true;
                PicCommentEntity entity = mAdapter.getReplyInfo(position);
                parent_id = entity.getObjectId();
                mLlEtComment.setVisibility(View.VISIBLE);
                mLlNewCommnet.setVisibility(View.GONE);
                mEtComment.setHint("回复 " + entity.getServerData().getAuthor().getServerData().getUsername() + ":");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void getMore() {
        AVQuery<AVObject> query = new AVQuery<>("AlbumPicComment");
        query.whereEqualTo("albumpic", AVObject.createWithoutData("AlbumPic", id));
        query.include("author");
        query.limit(count);
        // The offset is count times page; page is at least 1 here because the pull-up handler
        // increments it first.
        query.skip(count * page);
        query.include("parent_id");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The pull-up indicator is finished on both success and failure.
                mPtrlistview.onPullUpLoadComplete();
                if (e == null) {
                    // A short page means the list is exhausted, so further pull-up loading is
                    // switched off; a full page keeps it on even when nothing remains.
                    if (list.size() < count) {
                        mPtrlistview.setPullLoadEnabled(false);
                    }
                    // Appends to the adapter's rows rather than replacing them.
                    mAdapter.setMoreData(list);
                } else {
                    // Undoes the increment from the pull-up handler, so the next attempt requests
                    // the same page again.
                    page -= 1;
                    T.s(e.getMessage());
                }
            }
        });
    }

    private void getData() {
        // A refresh restarts paging from the first page and re-enables pull-up loading, which an
        // earlier short page may have switched off.
        page = 0;
        mPtrlistview.setPullLoadEnabled(true);
        AVQuery<AVObject> query = new AVQuery<>("AlbumPicComment");
        query.whereEqualTo("albumpic", AVObject.createWithoutData("AlbumPic", id));
        query.include("author");
        query.include("parent_id");
        query.limit(count);
        // Includes the parent comment's author and selects only these keys, so each row can show
        // the replied-to comment and its author without further queries.
        query.include("parent_id.author");
        query.selectKeys(Arrays.asList("author", "parent_id", "content", "parent_id.author", "parent_id.content"));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                mPtrlistview.onPullDownRefreshComplete();
                if (e == null) {
                    if (list.size() < count) {
                        mPtrlistview.setPullLoadEnabled(false);
                    }
                    // Replaces the adapter's rows with the first page.
                    mAdapter.setData(list);
                }
            }
        });
    }

    @OnClick({R.id.iv_save_comment, R.id.ll_new_commnet, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save_comment:
                submitComment();
                break;
            // Opens the input row in plain comment mode; isReply keeps its current value, which a
            // back press or a successful save resets to false.
            case R.id.ll_new_commnet:
                mLlNewCommnet.setVisibility(View.GONE);
                mLlEtComment.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posting always goes through getAlbumClassid first, and saveComment is reached only from its
     * success callback. Nothing is sent when T.e returns true for the text.
     */
    private void submitComment() {
        comment = mEtComment.getText().toString();
        if (!T.e(comment)) {
            // 先查询albumclassid
            getAlbumClassid();
        }
    }

    @Override
    public void onBackPressed() {
        // While the input row is open, back closes it and leaves reply mode instead of leaving the
        // screen.
        if (mLlEtComment.getVisibility() == View.VISIBLE) {
            mLlEtComment.setVisibility(View.GONE);
            mLlNewCommnet.setVisibility(View.VISIBLE);
            mEtComment.setHint("让我来吐槽");
            isReply = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches only the picture's albumclass field, then parses the result's string form with Gson
     * into Albumclassentity to read the class objectId; saveComment runs only after this succeeds.
     */
    private void getAlbumClassid() {
        AVQuery<AVObject> classquery = new AVQuery<>("AlbumPic");
        classquery.selectKeys(Arrays.asList("albumclass"));
        classquery.getInBackground(id, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    Albumclassentity en = new Gson().fromJson(avObject.toString(), Albumclassentity.class);
                    albumclassid = en.getServerData().getAlbumclass().getObjectId();
                    // 保存评论
                    saveComment();
                } else {
                    T.s(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the comment with pointers to the picture, the album class and the current user as
     * author, and adds parent_id only in reply mode.
     */
    private void saveComment() {
        AVObject avObject = new AVObject("AlbumPicComment");
        avObject.put("content", comment);
        avObject.put("albumpic", AVObject.createWithoutData("AlbumPic", id));
        if (isReply) {
            avObject.put("parent_id", AVObject.createWithoutData("AlbumPicComment", parent_id));
        }
        avObject.put("albumclass", AVObject.createWithoutData("AlbumClass", albumclassid));
        avObject.put("author", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    T.sSuccess("评论成功");
                    // On success the input is cleared and reset to plain comment mode, the
                    // keyboard is hidden, and the input row is swapped back for the button. A
                    // pull-down refresh then reloads the first page so the new comment shows.
                    mEtComment.setText("");
                    mEtComment.setHint("让我来吐槽");
                    isReply = false;
                    InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(mLlEtComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mLlEtComment.setVisibility(View.GONE);
                    mLlNewCommnet.setVisibility(View.VISIBLE);
                    mPtrlistview.doPullRefreshing(true, 200);
                } else {
                    T.s(e.getMessage());
                }
            }
        });
    }

}
