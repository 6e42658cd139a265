/*
 * Lists, in a pull-to-refresh RecyclerView, the circle memberships of the user in activity.objID,
 * limited to one group class picked by name. Each load chains two background queries: all
 * CircleGroupClass rows to find the class, then CircleGroup_UserRelation rows for that user whose
 * group is in that class, newest first, 20 per page. Pull-down runs getData, which resets the
 * offset, replaces listData and installs a new Adapter; pull-up runs getMore, which appends.
 * Binding a row also fires a separate member-count query.
 */
package com.dratara.pracg.fragment.MyCircleFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.mypage.MyCircleActivity;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.GlideRoundTransform;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyAnimationCircleFragment extends LazyFragment {

    /**
     * Paging offset: getData sets it to 0, and getMore adds 20 after each reply that carries a
     * non-null list.
     */
    private int mSkipCount;
    /**
     * Must be set by whoever creates the fragment before any load starts, since both queries read
     * activity.objID and the adapter passes it to Glide and CircleDetailsActivity.
     */
    public MyCircleActivity activity;
    @Override
    protected void initView() {
        listData = new ArrayList<>();
        mPtrrecyclerview= (PullToRefreshRecyclerView) findViewById(R.id.ptrrecyclerview);
        mRecyclerView = mPtrrecyclerview.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);


        mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                getMore();
            }
        });
    }

    /**
     * Requests the page after the current offset and advances the offset once rows arrive. The
     * step must equal limit(20) below: after two pull-ups the offset is 40, so rows 41 to 60 are requested.
     */
    private void getMore() {
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleGroupClass");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error, a null list or an empty list skips the relation query and ends the
                // pull-up at once, leaving the offset unchanged.
                if (e == null && list != null && list.size() != 0) {
                    AVObject object = null;
                    // There is no break, so when several rows share the name the last one wins;
                    // when none match, object stays null and is still passed to whereEqualTo.
                    // Every row needs a name, since equals is called on it.
                    for (AVObject avObject : list) {
                        if (avObject.getString("name").equals("动画圈子")) {
                            object = avObject;
                        }
                    }
                    AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
                    query.whereEqualTo("groupclass",object);
                    AVQuery<AVObject> circleGroup_UserRelation = new AVQuery<>("CircleGroup_UserRelation");
                    circleGroup_UserRelation.whereEqualTo("user", AVObject.createWithoutData("_User",activity.objID));
                    circleGroup_UserRelation.include("group");
                    circleGroup_UserRelation.limit(20);
                    // The request skips the offset plus one page: with mSkipCount at 20 after one
                    // earlier pull-up, 40 rows are skipped and up to 20 more are asked for.
                    circleGroup_UserRelation.skip(mSkipCount + 20);
                    // Only relations whose group pointer matches the CircleGroup query pass, i.e.
                    // groups of the chosen class; include fetches those groups with the relation
                    // so onBindViewHolder can read banner and name without another request.
                    circleGroup_UserRelation.whereMatchesQuery("group",query);
                    circleGroup_UserRelation.orderByDescending("createdAt");
                    circleGroup_UserRelation.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // The error branch has no return, so the list check below still runs
                            // and the pull-up is completed on this path too.
                            if (e!=null){
                                T.s("网络错误");
                            }

                            if (list != null) {
                                mSkipCount += 20;
                                listData.addAll(list);
                            }
                            // getData creates the adapter, so it is null until a first page has loaded.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mPtrrecyclerview.onPullUpLoadComplete();
                        }
                    });
                } else {
                    T.s("网络错误");
                    mPtrrecyclerview.onPullUpLoadComplete();
                }
            }
        });
    }

    @Override
    protected int setContentView() {
        return R.layout.my_circle_fragment;
    }

    @Override
    protected void lazyLoad() {
        // Starts a pull-down refresh from code, with 200 as its delay argument; mPtrrecyclerview
        // comes from initView, which must already have run.
        mPtrrecyclerview.doPullRefreshing(true,200);
    }

    private List<AVObject> listData;

    private PullToRefreshRecyclerView mPtrrecyclerview;
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    /**
     * Reloads the first page: the offset goes back to 0, and the reply replaces listData and
     * creates a new Adapter, which is where mAdapter first stops being null.
     */
    private void getData() {
        mSkipCount = 0;
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleGroupClass");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() != 0) {
                    AVObject object = null;
                    for (AVObject avObject : list) {
                        if (avObject.getString("name").equals("动画圈子")) {
                            object = avObject;
                        }
                    }
                    AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
                    query.whereEqualTo("groupclass",object);
                    AVQuery<AVObject> circleGroup_UserRelation = new AVQuery<>("CircleGroup_UserRelation");
                    circleGroup_UserRelation.whereEqualTo("user", AVObject.createWithoutData("_User",activity.objID));
                    circleGroup_UserRelation.include("group");
                    circleGroup_UserRelation.limit(20);
                    circleGroup_UserRelation.whereMatchesQuery("group",query);
                    circleGroup_UserRelation.orderByDescending("createdAt");
                    circleGroup_UserRelation.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e!=null){
                                T.s("网络错误");
                            }

                            int size = list == null ? 0 : list.size();

                            Log.e("55555", "" +
                                    size);
                            // Clearing runs even after an error, so a failed refresh with a null
                            // list leaves the screen empty instead of keeping old rows.
                            listData.clear();
                            if (list != null) {
                                listData.addAll(list);
                            }
                            // A new Adapter per refresh rebinds every row from scratch; getMore
                            // notifies this same instance.
                            mAdapter = new Adapter();
                            mRecyclerView.setAdapter(mAdapter);
                            mPtrrecyclerview.onPullDownRefreshComplete();
                        }
                    });
                } else {
                    T.s("网络错误");
                    mPtrrecyclerview.onPullDownRefreshComplete();
                }
            }
        });
    }

    /**
     * Reads the fragment's listData on every call, so rows appended by getMore show up once
     * notifyDataSetChanged runs.
     */
    private
    class Adapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animation_circle_listview, parent, false);
            return new VH(inflate);
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Each relation row must carry its group, loaded by include in the query; banner,
            // name, the count query and the click all read from it.
            final AVObject avObject = (AVObject) listData.get(position);
            //图片
            String url = avObject.getAVObject("group").getString("banner");
            Glide.with(activity).load(url).transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 6)).into(holder.ivBanner);
            //标题
            String name = avObject.getAVObject("group").getString("name");
            holder.tvTitle.setText(name);
            //数量
            AVQuery<AVObject> faUserRelation = new AVQuery<>("CircleGroup_UserRelation");
            faUserRelation.whereEqualTo("group",avObject.getAVObject("group") );
            // Tags the count view with this row's relation so that a reply meant for an earlier
            // binding can be recognised after the holder is recycled.
            holder.tvMemberCount.setTag(avObject);
            // Counts every relation row for this group, across all users, which is the number
            // shown as the subscriber text.
            faUserRelation.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                      // Example: the holder shows row A and is recycled for row B before A's count
                      // returns; the tag is now B, so A's count is dropped.
                      if (e==null && holder.tvMemberCount.getTag() == avObject){
                          holder.tvMemberCount.setText(i+"人订阅");
                      }

                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailsActivity.start(activity,avObject.getAVObject("group").getObjectId());
                }
            });

        }

        @Override
        public int getItemCount() {
            return listData.size();
        }
    }


    public static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_item_animation_circle)
        ImageView ivBanner;
        @BindView(R.id.tv_item_animation_title)
        TextView tvTitle;
        @BindView(R.id.tv_item_animation_count)
        TextView tvMemberCount;
        @BindView(R.id.ll_mView)
        LinearLayout mView;
        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
