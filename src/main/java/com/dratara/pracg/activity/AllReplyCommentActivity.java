/*
 * Shows one wiki comment as a header above a paged list of its replies, where an int extra picks
 * which of four comment classes is queried. A pull-down runs getData, which clears mItems and
 * mCommentEntities, resets page and sends three parallel background queries for the parent, the
 * reply count for the title and the first 20 replies. A pull-up increments page and runs getMore,
 * which adds the next page or steps page back when nothing comes back. Every query targets the
 * class name in object, so init must set it before the first refresh.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.ReplyHeaderEntity;
import com.dratara.pracg.Entity.WikiCommentEntity;
import com.dratara.pracg.Entity.provider.ReplyHeaderProvider;
import com.dratara.pracg.Entity.provider.ReplyProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class AllReplyCommentActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    /**
     * objectId of the parent comment, read from the "id" extra; replies are matched by a parent_id
     * pointer to it.
     */
    private String parentid;
    private Items mItems;
    private MultiTypeAdapter mAdapter;
    private List<WikiCommentEntity> mCommentEntities;
    /**
     * Page size, used both as the query limit and as the skip step.
     */
    private int count = 20;
    /**
     * Zero-based index of the last requested page; getData resets it to 0.
     */
    private int page = 0;
    /**
     * Comment class name chosen in init from the type extra.
     */
    private String object;
    private String key ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reply_comment);
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        parentid = getIntent().getStringExtra("id");
        int type = getIntent().getIntExtra("type", 0);
        // the type extra selects the comment class to query
        switch (type) {
            case 0:
                object = "WikiAnimeComment";
                key="wikianime";
                break;
            case 1:
                object = "WikiBookComment";
                key="wikibook";
                break;
            case 2:
                object = "WikiVirtualFigureComment";
                key="wikivirtualfigure";
                break;
            case 3:
                object = "WikiFigureComment";
                key="wikifigure";
                break;
            default:
                break;
        }

        mItems = new Items();
        mAdapter = new MultiTypeAdapter(mItems);

        mAdapter.register(ReplyHeaderEntity.class, new ReplyHeaderProvider(this));
        mAdapter.register(WikiCommentEntity.class, new ReplyProvider(this));

        mPtrrecyclerview.getRefreshableView()
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
        // getData is only reached through onPullDownToRefresh, so this refresh performs the first
        // load.
        mPtrrecyclerview.doPullRefreshing(true, 200);
        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

                // Raised before getMore so its skip passes over the rows already loaded.
                page++;
                getMore();

            }
        });
    }

    /**
     * Fetches the reply page at index page; with count 20, page 1 skips 20 rows and returns rows
     * 21 to 40.
     */
    private void getMore() {

        AVQuery<AVObject> query = new AVQuery<>(object);
        query.whereEqualTo("parent_id",AVObject.createWithoutData(object,parentid));
        query.include("author");
        query.limit(count);
        query.skip(count*page);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null&&list.size()>0){
                    // only the newly loaded page is appended to the shown items
                    List<WikiCommentEntity> loaded = new ArrayList<>();
                    for (AVObject commentObject : list){
                        WikiCommentEntity wikiCommentEntity = new WikiCommentEntity();
                        wikiCommentEntity.setContent(commentObject.getString("content"));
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
                } else {
                    // A null or empty result, including a failed query, steps page back so the
                    // next pull-up asks for the same offset again instead of skipping past it.
                    page--;
                }
                // Always called, so the pull-up indicator stops on success, empty and failed
                // results alike.
                mPtrrecyclerview.onPullUpLoadComplete();

            }
        });
    }

    /**
     * Resets the list state, then sends three independent queries whose callbacks can land in any
     * order.
     */
    private void getData() {
        mCommentEntities = new ArrayList<>();
        mItems.clear();
        page=0;

        AVQuery<AVObject> parent = new AVQuery<>(object);
        parent.whereEqualTo("objectId",parentid);
        parent.include("author");
        parent.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // A failed or missing lookup leaves no header; the reply list and count still
                // load.
                if (avObject == null) {
                    return;
                }

                ReplyHeaderEntity entity = new ReplyHeaderEntity();
                entity.setContent(avObject.getString("content"));
                entity.setUsername(avObject.getAVObject("author").getString("username"));
                entity.setIcon(avObject.getAVObject("author").getString("icon"));
                entity.setUserid(avObject.getAVObject("author").getObjectId());
                entity.setTime(avObject.getUpdatedAt());
                entity.setObjectid(avObject.getObjectId());

                // Index 0 keeps the header first even if the replies were added before it.
                mItems.add(0,entity);
                mAdapter.notifyDataSetChanged();


            }
        });

        // Total reply count for the title, independent of how many pages are loaded; on error the
        // title is left unchanged.
        AVQuery<AVObject> countq = new AVQuery<>(object);
        countq.whereEqualTo("parent_id", AVObject.createWithoutData(object,parentid));
        countq.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e != null) {
                    return;
                }
                mTvTitle.setText(i+" 条回复");
            }
        });


        // First page only, without skip, matching page 0 after the reset.
        AVQuery<AVObject> query3 = new AVQuery<>(object);
        query3.whereEqualTo("parent_id",AVObject.createWithoutData(object,parentid));
        query3.include("author");
        query3.limit(count);
        query3.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null&&list.size()>0){
                    for (AVObject commentObject : list){
                        WikiCommentEntity wikiCommentEntity = new WikiCommentEntity();
                        wikiCommentEntity.setContent(commentObject.getString("content"));
                        wikiCommentEntity.setUsername(commentObject.getAVObject("author").getString("username"));
                        wikiCommentEntity.setIcon(commentObject.getAVObject("author").getString("icon"));
                        wikiCommentEntity.setUserid(commentObject.getAVObject("author").getObjectId());
                        wikiCommentEntity.setTime(commentObject.getUpdatedAt());
                        wikiCommentEntity.setObjectid(commentObject.getObjectId());

                        mCommentEntities.add(wikiCommentEntity);

                    }
                    mItems.addAll(mCommentEntities);
                    mAdapter.notifyDataSetChanged();
                }
                // Stops the pull-down indicator on every outcome, whether or not any replies came
                // back.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });

    }

    /**
     * Back button bound through ButterKnife; closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
