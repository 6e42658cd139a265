/*
 * Shows a pull-to-refresh list of the circle groups joined by the user with activity.objID,
 * limited to groups whose class row has one fixed name. Pulling down runs getData, which resets
 * paging and replaces the list. Pulling up runs getMore, which appends the next 20 rows. Each load
 * first fetches the class rows to find that class, then queries membership rows newest first with
 * their group included. The Adapter binds rows from listData, which both loaders share, and loads
 * each group's member count when a row is bound.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyElseCircleFragment extends LazyFragment {
    private List<AVObject> listData;

    private PullToRefreshRecyclerView mPtrrecyclerview;
    private Adapter mAdapter;
    /**
     * Offset of the last page requested: 0 after getData, raised by 20 before each getMore query
     * and lowered by 20 again when that query fails.
     */
    private int mSkipCount;
    private RecyclerView mRecyclerView;

    /**
     * Must be set before the first load, because both loaders read activity.objID and the adapter
     * passes activity to Glide and to CircleDetailsActivity.
     */
    public MyCircleActivity activity;

    @Override
    protected void initView() {
        listData = new ArrayList<>();

        mPtrrecyclerview = (PullToRefreshRecyclerView) findViewById(R.id.ptrrecyclerview);
        mRecyclerView = mPtrrecyclerview.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        // mAdapter is still null here; the first successful getData sets a new Adapter on this
        // same RecyclerView.
        mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);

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

    @Override
    protected int setContentView() {
        return R.layout.my_circle_fragment;
    }

    @Override
    protected void lazyLoad() {
        mPtrrecyclerview.doPullRefreshing(true, 200);
    }

    private void getData(){
        // Reset at once, before any reply arrives, so the next pull-up starts from 20 again. For
        // example, after three pull-ups the offset is 60, a refresh makes it 0, and the next
        // pull-up asks for rows 20 to 39.
        mSkipCount=0;
        AVQuery<AVObject>  innerAVquery2 =  new AVQuery<>("CircleGroupClass");
        innerAVquery2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e==null&&list!=null&&list.size()!=0){
                    AVObject temp = null;
                    // The loop does not break, so if several class rows carry the name, the last
                    // one is used.
                    for (AVObject query:list){
                        if (query.getString("name").equals("其他圈子")){
                            temp=query;
                        }
                    }
                    AVQuery<AVObject>  innerAVquery =  new AVQuery<>("CircleGroup");
                    innerAVquery.whereEqualTo("groupclass",temp);
                    AVQuery<AVObject> innerQuery = new AVQuery<>("CircleGroup_UserRelation");
                    innerQuery.whereEqualTo("user", AVObject.createWithoutData("_User", activity.objID));
                    innerQuery.include("group");
                    // The page size of 20 matches the step that getMore adds to mSkipCount.
                    innerQuery.limit(20);
                    // Keeps only membership rows whose group is one of the CircleGroup rows in the
                    // chosen class; the include above returns each group's fields along with its
                    // row.
                    innerQuery.whereMatchesQuery("group",innerAVquery);
                    innerQuery.orderByDescending("createdAt");
                    innerQuery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            // On failure listData is left as it was; every exit still calls
                            // onPullDownRefreshComplete so the refresh ends.
                            if (e != null) {
                                T.s("网络错误");
                                mPtrrecyclerview.onPullDownRefreshComplete();
                                return;
                            }
                            int p = list.size();
                            Log.e("55555", p + "");
                            listData.clear();
                            listData.addAll(list);
                            // A new Adapter for each refresh also starts an empty member-count
                            // cache, so counts are fetched again after every pull-down.
                            mAdapter = new Adapter();
                            mRecyclerView.setAdapter(mAdapter);
                            mPtrrecyclerview.onPullDownRefreshComplete();
                        }
                    });
                }else {
                    T.s("网络错误");
                    mPtrrecyclerview.onPullDownRefreshComplete();
                }
            }
        });

    }

    private void getMore(){
        // Raised before the request so that skip asks for the next page. After the first page, 20
        // fetches rows 20 to 39, then 40 fetches rows 40 to 59.
        mSkipCount +=20;
        AVQuery<AVObject>  innerAVquery2 =  new AVQuery<>("CircleGroupClass");
        innerAVquery2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e==null&&list!=null&&list.size()!=0){
                    AVObject temp = null;
                    for (AVObject query:list){
                        if (query.getString("name").equals("其他圈子")){
                            temp=query;
                        }
                    }
                    AVQuery<AVObject>  innerAVquery =  new AVQuery<>("CircleGroup");
                    innerAVquery.whereEqualTo("groupclass",temp);
                    AVQuery<AVObject> innerQuery = new AVQuery<>("CircleGroup_UserRelation");
                    innerQuery.whereEqualTo("user", AVObject.createWithoutData("_User", activity.objID));
                    innerQuery.include("group");
                    innerQuery.limit(20);
                    innerQuery.skip(mSkipCount);
                    innerQuery.whereMatchesQuery("group",innerAVquery);
                    innerQuery.orderByDescending("createdAt");
                    innerQuery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                T.s("网络错误");
                                // Rolls the offset back so the next pull-up asks for the same page
                                // again instead of passing over 20 rows.
                                mSkipCount -=20;
                                mPtrrecyclerview.onPullUpLoadComplete();
                                return;
                            }
                            // An empty page only ends the load, and mSkipCount stays raised by 20.
                            listData.addAll(list);
                            // Null until a getData has succeeded; until then only listData grows
                            // here.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mPtrrecyclerview.onPullUpLoadComplete();
                        }
                    });
                }else {
                    T.s("网络错误");
                    mSkipCount -=20;
                    mPtrrecyclerview.onPullUpLoadComplete();
                }
            }
        });
    }

    public class Adapter extends RecyclerView.Adapter<VH> {
        /**
         * Member counts keyed by group objectId, filled only from successful count replies, so a
         * failed count is requested again the next time that group is bound.
         */
        private final Map<String, Integer> mCounts = new HashMap<>();

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animation_circle_listview, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            final AVObject avObject = listData.get(position);

            String imageUrl = avObject.getAVObject("group").getString("banner");
            // Loads the group's banner with center-crop followed by GlideRoundTransform with 6,
            // tied to activity rather than to this fragment.
            Glide.with(activity).load(imageUrl)
                    .transform(new CenterCrop(mContext),
                            new GlideRoundTransform(mContext, 6))
                    .into(holder.ivBanner);

            String title = avObject.getAVObject("group").getString("name");
            holder.tvTitle.setText(title);

            // Counts all membership rows of this group across all users, once per group for this
            // adapter. The result is written into this holder only if it still shows that group.
            final String groupId = avObject.getAVObject("group").getObjectId();
            holder.tvMemberCount.setTag(groupId);
            Integer cached = mCounts.get(groupId);
            if (cached != null) {
                holder.tvMemberCount.setText(cached + "人订阅");
            } else {
                AVQuery<AVObject> query = new AVQuery<>("CircleGroup_UserRelation");
                query.whereEqualTo("group", avObject.getAVObject("group"));
                query.countInBackground(new CountCallback() {
                    @Override
                    public void done(int i, AVException e) {
                        if (e == null) {
                            mCounts.put(groupId, i);
                            if (groupId.equals(holder.tvMemberCount.getTag())) {
                                holder.tvMemberCount.setText(i + "人订阅");
                            }
                        }
                    }
                });
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the group's detail screen from the activity, keyed by the group's
                    // objectId.
                    CircleDetailsActivity.start(activity,
                            avObject.getAVObject("group").getObjectId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared listData, so the loaders only need to replace or notify the adapter
            // after changing it.
            return listData.size();
        }
    }

    public static class VH extends RecyclerView.ViewHolder{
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
