/*
 * Shows one page of up to 20 episodes or chapters for an anime or a book in a five-column grid,
 * and each cell opens its URL in a web view. initView reads isAnim, page and id from the arguments
 * and wires the adapter. lazyLoad asks the view to pull-refresh, and the pull-down listener runs
 * getData. getData clears the shared episodes list, queries the anime or book drama table, and
 * parses each result with Gson into that list, which the inner Adapter reads.
 */
package com.dratara.pracg.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.google.gson.Gson;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.mvp.m.AnimEpisodeEntity;
import com.dratara.pracg.utils.ToastHelper;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChapterFragment extends LazyFragment {
    private String id;
    private boolean isAnim;
    /**
     * A fixed page taken from the arguments; getData skips page*20 rows, so page 3 starts at row
     * 60.
     */
    private int page;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    private Adapter mAdapter;
    /**
     * Filled by getData's callback and read by the Adapter for its count, titles and URLs.
     */
    List<AnimEpisodeEntity.Episode> episodes = new ArrayList<>();

    @Override
    protected void initView() {
        ButterKnife.bind(this, getContentView());
        Bundle bundle = getArguments();
        isAnim = bundle.getBoolean("isAnim");
        page = bundle.getInt("page");
        id = bundle.getString("id");

        mAdapter = new Adapter();
        // Pull-up loading stays off because only the one fixed page is shown, which is why
        // onPullUpToLoad is empty.
        mPtrrecyclerview.setPullLoadEnabled(false);
        mPtrrecyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(getContext(), 5));
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);

        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

    }

    private void getData() {
        // Clearing and notifying before the async query removes stale cells at once and keeps
        // results from being appended twice.
        episodes.clear();
        mAdapter.notifyDataSetChanged();
        AVQuery<AVObject> avQuery;
        if (isAnim){
            avQuery = new AVQuery<>("WikiAnimeDrama");
            // Anime episodes are ordered by episode number, while book chapters are ordered by
            // title.
            avQuery.orderByAscending("episode");
            avQuery.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));
        }else {
            avQuery = new AVQuery<>("WikiBookDrama");
            avQuery.orderByAscending("title");
            avQuery.whereEqualTo("book", AVObject.createWithoutData("WikiBook", id));
        }
        // For example, page 2 fetches rows 40 to 59.
        avQuery.skip(page * 20);
        avQuery.limit(20);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An empty result without an error leaves the grid empty and shows no message; a
                // toast appears only when there is an error and a context.
                if (list != null && list.size()>0){
                    for (AVObject obj :
                            list) {
                        // Each object's string form is parsed as JSON into an Episode, whose
                        // server data supplies the title and body URL.
                        AnimEpisodeEntity.Episode episode = new Gson().fromJson(obj.toString(), AnimEpisodeEntity.Episode.class);
                        episodes.add(episode);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (e != null && mContext != null) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Ends the refresh indicator in every case, including an error.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.chapter_fragment;
    }

    @Override
    protected void lazyLoad() {
        mPtrrecyclerview.doPullRefreshing(true, 200);
    }

    /**
     * Holds the single TextView of an episode cell.
     */
    private static class VH extends RecyclerView.ViewHolder {
        TextView tv;
        public VH(View itemView) {
            super(itemView);
            tv = ((TextView) itemView.findViewById(R.id.tv));
        }
    }

    private class Adapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, as RecyclerView requires.
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.episode_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, final int position) {
            holder.tv.setText(episodes.get(position).getServerData().getTitle());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = episodes.get(position).getServerData().getBody().getUrl();
                    // A cell with an empty URL ignores the click.
                    if (!ToastHelper.isEmpty(url)){
                        WebviewActivity.start(mContext, url);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return  episodes.size();
        }
    }
}
