/*
 * Shows a detail page for one item, chosen by the "id" extra, as one RecyclerView list of mixed
 * row types drawn by a MultiTypeAdapter. A pull-down refresh clears the list and asks the
 * presenter for header data. setHeadData then puts the header first and a LoadingModel last, and
 * the later callbacks insert their rows just before that trailing LoadingModel. setTopic and
 * setBody end a load by removing the LoadingModel and redrawing the list. A HeadRefreshEvent only
 * marks the page as stale; the reload itself happens on the next onResume.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVAnalytics;
import com.jaeger.library.StatusBarUtil;
import com.dratara.pracg.Entity.event.HeadRefreshEvent;
import com.dratara.pracg.Entity.provider.AnimAlbumProvider;
import com.dratara.pracg.Entity.provider.AnimCharacterProvider;
import com.dratara.pracg.Entity.provider.AnimCommentParentProvider;
import com.dratara.pracg.Entity.provider.AnimCommentProvider;
import com.dratara.pracg.Entity.provider.AnimEpisodeProvider;
import com.dratara.pracg.Entity.provider.AnimHeaderProvider;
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
import com.dratara.pracg.mvp.p.AnimWikiPresenter;
import com.dratara.pracg.mvp.v.AnimWikiView;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AnimWikiActivity extends MvpActivity<AnimWikiView, AnimWikiPresenter> implements AnimWikiView{


    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecycerview;

    private MultiTypeAdapter mMultiTypeAdapter;
    private String id;
    Items items;
    String label;
    /**
     * Set to true by onRefresh and back to false by setHeadData; onResume reloads the list only
     * while it is true.
     */
    private boolean needRefresh = false;

    /**
     * One instance is reused, so the remove(mLoadingModel) calls in setTopic and setBody find the
     * row that setHeadData appended.
     */
    LoadingModel mLoadingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim_wiki);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowEnterTransitionOverlap(true);
        }
        ButterKnife.bind(this);
        // Registration lets onRefresh receive HeadRefreshEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Puts the id under the "id" key, which is the key init reads back with getStringExtra.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, AnimWikiActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected AnimWikiPresenter createPresenter() {
        return new AnimWikiPresenter();
    }
    private void init() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.grey_bg), 0);

        id = getIntent().getStringExtra("id");
        // The presenter gets the id before the first refresh, so every data request made from the
        // refresh listener uses it.
        mPresenter.setId(id);
        mRecycerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        items = new Items();
        mMultiTypeAdapter = new MultiTypeAdapter(items);
        // Each row object's class selects its provider. The header, episode, character, album and
        // comment providers also receive the id.
        mMultiTypeAdapter.register(WikiAnimEntity.class, new AnimHeaderProvider(this, id));
        mMultiTypeAdapter.register(AnimEpisodeEntity.class, new AnimEpisodeProvider(this, id, true));
        mMultiTypeAdapter.register(AnimCharacterEntity.class, new AnimCharacterProvider(this, id));
        mMultiTypeAdapter.register(AnimAlbumEntity.class, new AnimAlbumProvider(this, id));
        mMultiTypeAdapter.register(AnimCommentParentEntity.class, new AnimCommentParentProvider(this));
        mMultiTypeAdapter.register(AnimCommmentEntity.class, new AnimCommentProvider(this, id));
        mMultiTypeAdapter.register(WikiTopicEntity.class, new WikiTopicProvider(this));
        mMultiTypeAdapter.register(RefrenceProductEntity.class, new RefProductProvider(this));
        mMultiTypeAdapter.register(LoadingModel.class, new LoadingProvider());

        mLoadingModel = new LoadingModel();
        mRecycerview.getRefreshableView().setAdapter(mMultiTypeAdapter);
        // Pull-up loading is switched off, so only pull-down refreshes are offered, and the empty
        // onPullUpToLoad is never needed.
        mRecycerview.setPullLoadEnabled(false);
        // Starts a refresh from code, so the first load runs without the user pulling.
        mRecycerview.doPullRefreshing(true, 200);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Clears the old rows before fetching, and notifies the adapter so it does not
                // keep showing positions that no longer exist.
                items.clear();
                mMultiTypeAdapter.notifyDataSetChanged();
                T.l("onPullDownToRefresh");
                mPresenter.getHeaderData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
    }

    @Override
    public void setHeadData(WikiAnimEntity wikiAnimEntity) {
        // After a refresh the list is empty, so it becomes [header, loading]. Every later insert
        // at size()-1 then lands between these two rows.
        items.add(0, wikiAnimEntity);
        items.add(mLoadingModel);
        mRecycerview.onPullDownRefreshComplete();
        // The name is kept so that setCommnet can request topics for it.
        label = wikiAnimEntity.getServerData().getName();
        mMultiTypeAdapter.notifyDataSetChanged();
        needRefresh = false;
        T.l("setHeadData size = " + items.size());
    }

    @Override
    public void setEpisode(AnimEpisodeEntity wikiAnimIndexEntity) {
        // Must run after setHeadData, because it inserts at size()-1. For example, [header,
        // loading] has size 2, the insert goes at index 1, and the result is [header, episode,
        // loading]. When the value is null, an AnimEpisodeEntity built with true is added instead,
        // so the list still gets an episode row.
        if (null != wikiAnimIndexEntity) {
            items.add(items.size() - 1, wikiAnimIndexEntity);
        } else {
            items.add(items.size() - 1, new AnimEpisodeEntity(true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        // Clears the list, then repeats the same refresh that init starts.
        if (needRefresh) {
            items.clear();
            mMultiTypeAdapter.notifyDataSetChanged();
            mRecycerview.doPullRefreshing(true, 200);
        }
    }

    @Subscribe
    public void onRefresh(HeadRefreshEvent event) {
        needRefresh = true;
    }

    @Override
    public void setCharacter(AnimCharacterEntity characterEntity) {
        // Like setEpisode, this relies on the LoadingModel being last, so the row goes in just
        // before it.
        items.add(items.size() - 1, characterEntity);
    }

    @Override
    public void setDirector(AnimCharacterEntity directorEntity) {
        items.add(items.size() - 1, directorEntity);
    }

    @Override
    public void setAlbum(AnimAlbumEntity albumEntity) {
        items.add(items.size() - 1, albumEntity);
    }

    @Override
    public void setCommnet(List<AnimCommmentEntity> commmentEntities) {
        // The comments go in before the LoadingModel, and only then are topics requested, so
        // setTopic always follows the comments.
        items.addAll(items.size() - 1, commmentEntities);
        mPresenter.getTopic(label);
    }

    @Override
    public void setTopic(List<WikiTopicEntity> topicEntities) {
        // Topics are appended after the LoadingModel, and then that row is removed. For example,
        // [header, ep, loading] plus [t1, t2] becomes [header, ep, t1, t2].
        items.addAll(topicEntities);
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setBody(WikiAnimBodyEntity bodyEntity) {
        T.l("setBody");
        // Fills every section in one pass, in this order: episode (or the entity built with true),
        // character, director, album, comments, topics. Each goes before the LoadingModel, which
        // is then removed.
        AnimEpisodeEntity refreshEpisode = bodyEntity.getEpisode();
        if (null != refreshEpisode) {
            items.add(items.size() - 1, refreshEpisode);
        } else {
            items.add(items.size() - 1, new AnimEpisodeEntity(true));
        }
        items.add(items.size() - 1, bodyEntity.getCharacterEntity());
        items.add(items.size() - 1, bodyEntity.getDirectorEntity());
        items.add(items.size() - 1, bodyEntity.getAlbumEntity());
        items.addAll(items.size() - 1,bodyEntity.getCommmentEntities());
        items.addAll(items.size() - 1, bodyEntity.getTopicEntities());
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }
}
