/*
 * Shows a virtual figure's page as one pull-to-refresh list whose header, production, album,
 * comment and topic rows are each drawn by the provider registered for that class. A pull-down
 * empties the list and asks the presenter for the header, and the presenter delivers each section
 * through the set methods. setHead has to come first, since it places the header at index 0 and
 * appends the loading marker that the later setters insert in front of. setCommnet uses the
 * header's name to request topics, and setTopic appends them and removes the marker.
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
import com.dratara.pracg.mvp.p.WikiVirtualFigurePresenter;
import com.dratara.pracg.mvp.v.WikiVirtualFigureView;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class WikiVirtualFigureActivity extends MvpActivity<WikiVirtualFigureView,WikiVirtualFigurePresenter>
        implements WikiVirtualFigureView{

    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecycerview;

    private String id;
    private MultiTypeAdapter mMultiTypeAdapter;
    private Items items;
    /**
     * Single marker kept for the life of the screen so setTopic removes exactly the instance
     * setHead added.
     */
    private LoadingModel mLoadingModel;
    /**
     * Header name, needed by setCommnet for the topic request, so setHead must have run before
     * comments arrive.
     */
    String label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_virtual_figure);
        ButterKnife.bind(this);
        init();
    }

    public static void start(Context context,String id){
        Intent intent = new Intent(context,WikiVirtualFigureActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    private void init(){
        id = getIntent().getStringExtra("id");
        mPresenter.setId(id);
        T.l("virtualfigure  id " + id);
        mRecycerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        items = new Items();
        mMultiTypeAdapter = new MultiTypeAdapter(items);
        mMultiTypeAdapter.register(LoadingModel.class, new LoadingProvider());
        // These providers get true, where the plain figure screen passes false for the same rows.
        mMultiTypeAdapter.register(FigureHeadEntity.class,new FigureHeaderProvider(WikiVirtualFigureActivity.this,id,true));
        mMultiTypeAdapter.register(ProductionEntity.class,new FigureProductionProvider(WikiVirtualFigureActivity.this,id,true));
        mMultiTypeAdapter.register(AnimAlbumEntity.class,new VfigureAlbumProvider(WikiVirtualFigureActivity.this,id));
        mMultiTypeAdapter.register(AnimCommmentEntity.class,new FigureCommentProvider(WikiVirtualFigureActivity.this,id,true));
        mMultiTypeAdapter.register(WikiTopicEntity.class,new WikiTopicProvider(WikiVirtualFigureActivity.this));
        mLoadingModel = new LoadingModel();
        mRecycerview.getRefreshableView().setAdapter(mMultiTypeAdapter);
        // Only pull-down refresh is used; the pull-up callback below is left empty.
        mRecycerview.setPullLoadEnabled(false);
        mRecycerview.doPullRefreshing(true,200L);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Emptying the list first puts the new header at index 0 and drops every row of
                // the previous load.
                items.clear();
                mPresenter.getHead();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
    }

    @Override
    protected WikiVirtualFigurePresenter createPresenter() {
        return new WikiVirtualFigurePresenter();
    }

    @Override
    public void setHead(FigureHeadEntity entity) {
        items.add(0,entity);
        items.add(mLoadingModel);
        // Ends the refresh indicator as soon as the header is in, before the other sections load.
        mRecycerview.onPullDownRefreshComplete();
        label = entity.getServerData().getName();
        mMultiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setProduction(ProductionEntity entity) {
        // Index size minus one keeps the marker at the bottom: [header, album, marker] becomes
        // [header, album, production, marker]. An empty list would give index -1, so setHead must
        // precede this.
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
        // Comments are inserted without notifying; setTopic's notify shows them together with the
        // topics.
        items.addAll(items.size()-1, entities);
        mPresenter.getTopic(label);
    }

    @Override
    public void setTopic(List<WikiTopicEntity> entities) {
        items.addAll(entities);
        // Topics were added after the marker, so this removal leaves them as the last rows.
        items.remove(mLoadingModel);
        mMultiTypeAdapter.notifyDataSetChanged();
    }
}
