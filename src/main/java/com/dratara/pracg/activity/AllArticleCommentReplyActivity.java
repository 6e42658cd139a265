/*
 * Shows one circle comment as a header above a paged list of its replies, fetched through AVQuery
 * in pages of ten. A pull-down refresh runs getData, which clears the shared mItems and
 * mCommentEntities, resets page and sends three independent background queries: the parent
 * comment, the reply count for the title, and the first page of replies. A pull-up increments page
 * and runs getMore, which adds the next page and turns further pull-up loads off once a page comes
 * back short. The screen opens through start, which passes the parent comment id as an extra.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.ArticleCommentEntity;
import com.dratara.pracg.Entity.ArticleCommentHeaderEntity;
import com.dratara.pracg.Entity.provider.CommentArticleHeaderProvider;
import com.dratara.pracg.Entity.provider.CommentArticleReplyProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class AllArticleCommentReplyActivity extends AppCompatActivity {
    /**
     * Intent extra key written by start and read back in init as the parent comment's objectId.
     */
    private static final String KEY_ID = "id";

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.back)
    View mIvBack;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;

    private Items mItems;
    private MultiTypeAdapter mAdapter;
    private List<ArticleCommentEntity> mCommentEntities;
    private String mCommentId;
    /**
     * Page size: the limit of every reply query and the step of the skip offset in getMore.
     */
    private int count = 10;
    /**
     * Zero-based index of the last requested reply page; getData resets it to 0 and a pull-up
     * raises it before getMore runs.
     */
    private int page = 0;
    /**
     * Class name used for the parent pointer in the reply queries and as the class of the count
     * and first-page queries.
     */
    private String object = "CircleComment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reply_comment);
        ButterKnife.bind(this);
        init();

    }

    /**
     * Wires the adapter, back button and pull-to-refresh; the two registered providers render the
     * header entity and each reply entity, chosen by the item's class.
     */
    private void init() {
        mCommentId = getIntent().getStringExtra(KEY_ID);

        mItems = new Items();
        mAdapter = new MultiTypeAdapter(mItems);

        mAdapter.register(ArticleCommentHeaderEntity.class, new CommentArticleHeaderProvider(this));
        mAdapter.register(ArticleCommentEntity.class, new CommentArticleReplyProvider(this));
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPtrrecyclerview.getRefreshableView()
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // getData runs only from onPullDownToRefresh, so this programmatic refresh is what fills
        // the screen when it opens.
        mPtrrecyclerview.doPullRefreshing(true, 200);
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

                // The page is raised before the query so getMore skips the rows already shown;
                // getMore lowers it again if the query fails.
                page++;
                getMore();

            }
        });
    }

    /**
     * Loads the reply page at index page: page 2 skips 20 rows and asks for rows 21 to 30 of the
     * replies whose parent_id points at mCommentId.
     */
    private void getMore() {

        AVQuery<AVObject> query = new AVQuery<>("CircleComment");
        query.whereEqualTo("parent_id", AVObject.createWithoutData(object, mCommentId));
        query.include("author");
        query.limit(count);
        query.skip(count * page);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    // Undo the increment so the next pull-up requests the same page again instead
                    // of skipping it.
                    page--;
                    T.l(e.getMessage());
                }
                if (list != null && list.size() > 0) {
                    // only the newly loaded page is appended to the shown items
                    List<ArticleCommentEntity> loaded = new ArrayList<>();
                    for (AVObject commentObject : list) {


                        ArticleCommentEntity wikiCommentEntity = new ArticleCommentEntity();
                        wikiCommentEntity.setContents(HtmlUtils.parseHtml(commentObject.getString("content")));
                        wikiCommentEntity.setUsername(commentObject.getAVObject("author").getString("username"));
                        wikiCommentEntity.setIcon(commentObject.getAVObject("author").getString("icon"));
                        wikiCommentEntity.setUserid(commentObject.getAVObject("author").getObjectId());
                        wikiCommentEntity.setTime(commentObject.getUpdatedAt());
                        wikiCommentEntity.setObjectid(commentObject.getObjectId());

                        loaded.add(wikiCommentEntity);

                    }
                    mCommentEntities.addAll(loaded);
                    mItems.addAll(loaded);
                    mAdapter.notifyDataSetChanged();
                    // A short page means no rows are left: with count 10, a page of 7 turns
                    // pull-up loading off, while a full page of 10 keeps it on.
                    if (list.size() < count) {
                        mPtrrecyclerview.setPullLoadEnabled(false);
                    } else {
                        mPtrrecyclerview.setPullLoadEnabled(true);
                    }
                }
                // Runs on every outcome, including errors and empty results, so the pull-up
                // indicator always stops.
                mPtrrecyclerview.onPullUpLoadComplete();

            }
        });
    }

    /**
     * Starts a fresh load; the three queries below run in parallel and their callbacks may finish
     * in any order.
     */
    private void getData() {
        mCommentEntities = new ArrayList<>();
        mItems.clear();
        page = 0;

        AVQuery<AVObject> parent = new AVQuery<>("CircleComment");
        parent.whereEqualTo("objectId", mCommentId);
        parent.include("author");
        parent.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e != null) {
                    T.l(e.getMessage());
                } else if (avObject != null) {

                    ArticleCommentHeaderEntity entity = new ArticleCommentHeaderEntity();
                    entity.setContents(HtmlUtils.parseHtml(avObject.getString("content")));
                    entity.setUsername(avObject.getAVObject("author").getString("username"));
                    entity.setIcon(avObject.getAVObject("author").getString("icon"));
                    entity.setUserid(avObject.getAVObject("author").getObjectId());
                    entity.setTime(avObject.getUpdatedAt());
                    entity.setObjectid(avObject.getObjectId());

                    // Inserting at index 0 keeps the header above the replies whether it arrives
                    // before or after the first page.
                    mItems.add(0, entity);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        // Counts all replies to the parent, not just the loaded page, and shows that total in the
        // title.
        AVQuery<AVObject> countq = new AVQuery<>(object);
        countq.whereEqualTo("parent_id", AVObject.createWithoutData(object, mCommentId));
        countq.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e != null) {
                    T.l(e.getMessage());
                    return;
                }
                mTvTitle.setText(i + " 条回复");
            }
        });


        // First page of replies; it has no skip, so it matches page 0 after the reset above.
        AVQuery<AVObject> query3 = new AVQuery<>(object);
        query3.whereEqualTo("parent_id", AVObject.createWithoutData(object, mCommentId));
        query3.include("author");
        query3.limit(count);
        query3.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size() > 0) {
                    for (AVObject commentObject : list) {


                        ArticleCommentEntity wikiCommentEntity = new ArticleCommentEntity();
                        wikiCommentEntity.setContents(HtmlUtils.parseHtml(commentObject.getString("content")));
                        wikiCommentEntity.setUsername(commentObject.getAVObject("author").getString("username"));
                        wikiCommentEntity.setIcon(commentObject.getAVObject("author").getString("icon"));
                        wikiCommentEntity.setUserid(commentObject.getAVObject("author").getObjectId());
                        wikiCommentEntity.setTime(commentObject.getUpdatedAt());
                        wikiCommentEntity.setObjectid(commentObject.getObjectId());

                        mCommentEntities.add(wikiCommentEntity);

                    }
                    mItems.addAll(mCommentEntities);
                    mAdapter.notifyDataSetChanged();
                    if (list.size() < count) {
                        mPtrrecyclerview.setPullLoadEnabled(false);
                    } else {
                        mPtrrecyclerview.setPullLoadEnabled(true);
                    }
                }
                // Ends the pull-down indicator on every outcome; this callback does not check e,
                // so a null or empty list leaves only the header shown.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });

    }

    /**
     * A reply sent from the editor (RESULT_OK) shows after the list reloads through its pull-down
     * refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mPtrrecyclerview.doPullRefreshing(true, 200);
        }
    }

    /**
     * Launches the screen for the circle comment with the given objectId.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, AllArticleCommentReplyActivity.class);
        starter.putExtra(KEY_ID, id);
        context.startActivity(starter);
    }
}
