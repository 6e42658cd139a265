/*
 * Shows one figure's page as a pull-to-refresh list of header, production, album, comment and
 * topic rows, each drawn by the provider registered for its class. A pull-down clears the list and
 * asks the presenter for the header, and the presenter hands data back through the set methods.
 * setHead must run first: it puts the header at index 0 and appends a loading marker. The
 * production, album and comment setters then insert just before the last item, which is that
 * marker. setCommnet requests topics with the name read from the header, and setTopic appends them
 * and drops the marker.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.Entity.provider.FigureCommentProvider;
import com.dratara.pracg.Entity.provider.FigureHeaderProvider;
import com.dratara.pracg.Entity.provider.FigureProductionProvider;
import com.dratara.pracg.Entity.provider.LoadingProvider;
import com.dratara.pracg.Entity.provider.VfigureAlbumProvider;
import com.dratara.pracg.Entity.provider.WikiTopicProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.m.AnimAlbumEntity;
import com.dratara.pracg.mvp.m.AnimCommmentEntity;
import com.dratara.pracg.mvp.m.FigureHeadEntity;
import com.dratara.pracg.mvp.m.LoadingModel;
import com.dratara.pracg.mvp.m.ProductionEntity;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.mvp.p.WikiFigurePresenter;
import com.dratara.pracg.mvp.v.WikiVirtualFigureView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class WikiFigureActivity extends MvpActivity<WikiVirtualFigureView,WikiFigurePresenter>
        implements WikiVirtualFigureView{

    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView  mRecycerview;

    private String id;
    private MultiTypeAdapter mMultiTypeAdapter;
    private Items items;
    /**
     * One marker instance reused across refreshes, so the remove in setTopic finds the same object
     * that setHead appended.
     */
    private LoadingModel mLoadingModel;
    /**
     * Name from the latest header, passed to the topic request in setCommnet.
     */
    String label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_virtual_figure);
        ButterKnife.bind(this);
        init();
    }

    public static void start(Context context, String id){
        Intent intent = new Intent(context,WikiFigureActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    private void init(){
        id = getIntent().getStringExtra("id");
        mPresenter.setId(id);
        mRecycerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        items = new Items();
        mMultiTypeAdapter = new MultiTypeAdapter(items);
        mMultiTypeAdapter.register(LoadingModel.class, new LoadingProvider());
        // Header, production and comment providers get false here, while the virtual figure screen
        // passes true.
        mMultiTypeAdapter.register(FigureHeadEntity.class,new FigureHeaderProvider(WikiFigureActivity.this,id,false));
        mMultiTypeAdapter.register(ProductionEntity.class,new FigureProductionProvider(WikiFigureActivity.this,id,false));
        mMultiTypeAdapter.register(AnimAlbumEntity.class,new VfigureAlbumProvider(WikiFigureActivity.this,id));
        mMultiTypeAdapter.register(AnimCommmentEntity.class,new FigureCommentProvider(WikiFigureActivity.this,id,false));
        mMultiTypeAdapter.register(WikiTopicEntity.class,new WikiTopicProvider(WikiFigureActivity.this));
        mLoadingModel = new LoadingModel();
        mRecycerview.getRefreshableView().setAdapter(mMultiTypeAdapter);
        // Pull-up loading is off, matching the empty onPullUpToLoad below.
        mRecycerview.setPullLoadEnabled(false);
        mRecycerview.doPullRefreshing(true,200L);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Clearing first means the new header lands at index 0 of an empty list and no
                // rows from the previous load remain.
                items.clear();
                mPresenter.getHead();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
    }

    @Override
    protected WikiFigurePresenter createPresenter() {
        return new WikiFigurePresenter();
    }

    @Override
    public void setHead(FigureHeadEntity entity) {
        items.add(0,entity);
        items.add(mLoadingModel);
        // The refresh indicator stops once the header arrives, not after the later sections.
        mRecycerview.onPullDownRefreshComplete();
        label = entity.getServerData().getName();
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setProduction(ProductionEntity entity) {
        // Inserting at size minus one keeps the marker last: with [header, marker] the production
        // lands at index 1, giving [header, production, marker]. On an empty list the index would
        // be -1, so this depends on setHead having run.
        items.add(items.size()-1,entity);
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAlbum(AnimAlbumEntity entity) {
        items.add(items.size()-1,entity);
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCommnet(List<AnimCommmentEntity> entities) {
        // The adapter is not notified here; the comments show once setTopic refreshes it after the
        // topic request returns.
        items.addAll(items.size()-1, entities);
        mPresenter.getTopic(label);
    }

    @Override
    public void setTopic(List<WikiTopicEntity> entities) {
        items.addAll(entities);
        // Topics went in after the marker, so removing it leaves them at the very end.
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }
}
