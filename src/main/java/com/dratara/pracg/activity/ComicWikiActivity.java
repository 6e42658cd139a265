/*
 * Shows the wiki page of one item, keyed by the "id" extra, as a vertical pull-to-refresh list
 * whose rows come from a multi-type adapter that maps each entity class to a provider. A pull-down
 * clears the list and asks the presenter for header data. setHeadData then puts the header first
 * and a shared loading marker last, and the later view callbacks insert their rows just before
 * that marker. setTopic and setBody remove the marker and notify the adapter, which is when rows
 * added by the other setters become visible. A HeadRefreshEvent from EventBus only sets a flag;
 * the reload itself happens in onResume.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.dratara.pracg.Entity.event.HeadRefreshEvent;
import com.dratara.pracg.Entity.provider.AnimAlbumProvider;
import com.dratara.pracg.Entity.provider.AnimCommentParentProvider;
import com.dratara.pracg.Entity.provider.AnimEpisodeProvider;
import com.dratara.pracg.Entity.provider.ComicCharacterProvider;
import com.dratara.pracg.Entity.provider.ComicCommentProvider;
import com.dratara.pracg.Entity.provider.ComicHeaderProvider;
import com.dratara.pracg.Entity.provider.LoadingProvider;
import com.dratara.pracg.Entity.provider.RefProductProvider;
import com.dratara.pracg.Entity.provider.WikiTopicProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCharacterEntity;
import com.dratara.pracg.mvp.m.AnimCommentParentEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.mvp.m.LoadingModel;
import com.dratara.pracg.mvp.m.RefrenceProductEntity;
import com.dratara.pracg.mvp.m.WikiAnimBodyEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.mvp.p.ComicWikiPresenter;
import com.dratara.pracg.mvp.v.AnimWikiView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicWikiActivity extends MvpActivity<AnimWikiView, ComicWikiPresenter>
                               implements AnimWikiView {
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecycerview;
    private MultiTypeAdapter mMultiTypeAdapter;
    /**
     * Backing list of the adapter; while sections are being filled, its last element is expected
     * to be mLoadingModel.
     */
    Items items;

    /**
     * One instance is kept for the whole screen, so remove(mLoadingModel) finds the same object
     * that setHeadData appended.
     */
    LoadingModel mLoadingModel;

    private String id;
    /**
     * Name taken from the header's server data; setCommnet passes it to getTopic, so it is only
     * meaningful after setHeadData has run.
     */
    String label;
    /**
     * Set by onRefresh and checked in onResume; cleared again once new header data arrives.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim_wiki);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected ComicWikiPresenter createPresenter() {
        return new ComicWikiPresenter();
    }

    public static void start(Context context, String wikiId) {
        Intent starter = new Intent(context, ComicWikiActivity.class);
        starter.putExtra("id", wikiId);
        context.startActivity(starter);
    }
    private void init() {
        // Registration lets onRefresh receive HeadRefreshEvent; onDestroy removes it.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.grey_bg), 0);
        // Read with the same key that start writes; the id also goes to the header, episode,
        // character, album and comment providers.
        id = getIntent().getStringExtra("id");
        mPresenter.setId(id);
        mRecycerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        items = new Items();
        mMultiTypeAdapter = new MultiTypeAdapter(items);

        // Each entity class gets one provider; director and character rows are both
        // AnimCharacterEntity, so both render through ComicCharacterProvider.
        mMultiTypeAdapter.register(WikiAnimEntity.class, new ComicHeaderProvider(this, id));
        mMultiTypeAdapter.register(AnimEpisodeEntity.class, new AnimEpisodeProvider(this, id, false));
        mMultiTypeAdapter.register(AnimCharacterEntity.class, new ComicCharacterProvider(this, id));
        mMultiTypeAdapter.register(AnimAlbumEntity.class, new AnimAlbumProvider(this, id));
        mMultiTypeAdapter.register(AnimCommentParentEntity.class, new AnimCommentParentProvider(this));
        mMultiTypeAdapter.register(AnimCommmentEntity.class, new ComicCommentProvider(this, id));
        mMultiTypeAdapter.register(WikiTopicEntity.class, new WikiTopicProvider(this));
        mMultiTypeAdapter.register(RefrenceProductEntity.class, new RefProductProvider(this));
        mMultiTypeAdapter.register(LoadingModel.class, new LoadingProvider());

        mLoadingModel = new LoadingModel();

        mRecycerview.getRefreshableView().setAdapter(mMultiTypeAdapter);

        //pullrefresh
        mRecycerview.doPullRefreshing(true, 200);
        // Pull-up loading is off, which leaves the empty onPullUpToLoad below as a no-op.
        mRecycerview.setPullLoadEnabled(false);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull-down empties the list and rebuilds it from the header. The adapter is told
                // of the empty list at once.
                items.clear();
                mMultiTypeAdapter.notifyDataSetChanged();
                mPresenter.getHeaderData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {


            }
        });

    }

    @Override
    public void setHeadData(WikiAnimEntity wikiAnimEntity) {
        // Index 0 keeps the header on top, and the marker goes last so every later insert at
        // size() - 1 lands above it. Example: after this call the list is [header, marker];
        // setEpisode then inserts at 1, giving [header, episode, marker].
        items.add(0, wikiAnimEntity);
        items.add(mLoadingModel);
        mRecycerview.onPullDownRefreshComplete();
        label = wikiAnimEntity.getServerData().getName();
        mMultiTypeAdapter.notifyDataSetChanged();
        needRefresh = false;
    }

    @Override
    public void setEpisode(AnimEpisodeEntity animEpisodeEntity) {
        // A null episode is replaced by an AnimEpisodeEntity built with true, so the episode
        // section still gets a row; the adapter is not notified here.
        if (animEpisodeEntity != null)
            items.add(items.size() - 1, animEpisodeEntity);
        else
            items.add(items.size() - 1, new AnimEpisodeEntity(true));
    }

    @Override
    public void setCharacter(AnimCharacterEntity animCharacterEntity) {
        // Inserted above the marker without notifying the adapter; the row shows at the next
        // notifyDataSetChanged.
        items.add(items.size() -1, animCharacterEntity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears and reloads only when a HeadRefreshEvent has arrived since the last header load.
        if (needRefresh) {
            items.clear();
            mMultiTypeAdapter.notifyDataSetChanged();
            mRecycerview.doPullRefreshing(true, 200);
        }
    }

    @Override
    public void setDirector(AnimCharacterEntity animCharacterEntity) {
        items.add(items.size() - 1, animCharacterEntity);
    }

    @Override
    public void setAlbum(AnimAlbumEntity animAlbumEntity) {
        items.add(items.size() - 1, animAlbumEntity);
    }

    @Subscribe
    public void onRefresh(HeadRefreshEvent headRefreshEvent) {
        needRefresh = true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in init, so the bus stops delivering to this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setCommnet(List<AnimCommmentEntity> animCommmentEntityList) {
        // Comments go above the marker, then the topic request starts with the label taken from
        // the header.
        items.addAll(items.size() - 1, animCommmentEntityList);
        mPresenter.getTopic(label);
    }

    @Override
    public void setTopic(List<WikiTopicEntity> wikiTopicEntityList) {
        // Topics are appended after the marker and the marker is then removed, so topics end up
        // last. Example: [header, episode, comments, marker] plus two topics becomes [header,
        // episode, comments, topic, topic].
        items.addAll(wikiTopicEntityList);
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setBody(WikiAnimBodyEntity wikiAnimBodyEntity) {
        // Fills every section in one pass, each above the marker, in the order episode, character,
        // director, album, comments, topics; then the marker is dropped and the adapter is
        // notified once.
        AnimEpisodeEntity animEpisodeEntity = wikiAnimBodyEntity.getEpisode();
        if (animEpisodeEntity != null)
            items.add(items.size() - 1, animEpisodeEntity);
        else
            items.add(items.size() - 1, new AnimEpisodeEntity(true));
        items.add(items.size() - 1, wikiAnimBodyEntity.getCharacterEntity());
        items.add(items.size() - 1, wikiAnimBodyEntity.getDirectorEntity());
        items.add(items.size() - 1, wikiAnimBodyEntity.getAlbumEntity());
        items.addAll(items.size() - 1, wikiAnimBodyEntity.getCommmentEntities());
        items.addAll(items.size() - 1, wikiAnimBodyEntity.getTopicEntities());
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }
}
