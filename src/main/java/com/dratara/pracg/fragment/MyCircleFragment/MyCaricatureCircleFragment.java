/*
 * Lists the user's memberships in the caricature group class with the same two chained queries as
 * the animation list. The first query picks the class by name; the second fetches that user's
 * relations with groups in the class, 20 per page. Pull-down runs getData, which loads page one
 * and installs a new Adapter. Pull-up runs getMore, which moves the offset forward before
 * querying, rolls it back when the request fails, and appends the rows it receives.
 */
package com.dratara.pracg.fragment.MyCircleFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class MyCaricatureCircleFragment extends LazyFragment {
    /**
     * Offset passed to skip: getMore raises it by 20 before querying and lowers it by 20 when the
     * request fails, so a retry asks for the same page.
     */
    private int mSkipCount;
    /**
     * Needed before any load: queries read activity.objID, and rows pass it to Glide and to
     * CircleDetailsActivity.
     */
    public MyCircleActivity activity;
    @Override
    protected void initView() {
        listData = new ArrayList<>();
        mPtrrecyclerview= (PullToRefreshRecyclerView) findViewById(R.id.ptrrecyclerview);
        mRecyclerView = mPtrrecyclerview.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mPtrrecyclerview.setPullLoadEnabled(true);
        // On first creation mAdapter is still null here, so the list has no adapter until
        // getData's reply sets one.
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
        // Starts a pull-down refresh from code with 200 as the delay argument; it needs
        // mPtrrecyclerview from initView.
        mPtrrecyclerview.doPullRefreshing(true,200);
    }
    private List<AVObject> listData;

    private PullToRefreshRecyclerView mPtrrecyclerview;
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private void getMore() {
        // Trace: after getData the offset is 0; the first pull-up makes it 20, skips rows 1 to 20
        // and asks for rows 21 to 40; if it fails, the offset falls back to 0.
        mSkipCount+=20;
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleGroupClass");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error, a null class list or an empty class list undoes the increment and ends
                // the pull-up.
                if (e == null && list != null && list.size() != 0) {
                    AVObject object = null;
                    // With no break, the last row whose name equals the literal is used; if none
                    // match, object stays null. Every row needs a name, since equals is called on
                    // it.
                    for (AVObject avObject : list) {
                        if (avObject.getString("name").equals("漫画圈子")) {
                            object = avObject;
                        }
                    }
                    AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
                    query.whereEqualTo("groupclass",object);
                    AVQuery<AVObject> circleGroup_UserRelation = new AVQuery<>("CircleGroup_UserRelation");
                    circleGroup_UserRelation.whereEqualTo("user", AVObject.createWithoutData("_User",activity.objID));
                    circleGroup_UserRelation.include("group");
                    circleGroup_UserRelation.limit(20);
                    circleGroup_UserRelation.skip(mSkipCount);
                    // Only relations whose group belongs to the chosen class pass; include loads
                    // those groups, so binding needs no extra fetch for banner and name.
                    circleGroup_UserRelation.whereMatchesQuery("group",query);
                    circleGroup_UserRelation.orderByDescending("createdAt");
                    circleGroup_UserRelation.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e!=null){
                                T.s("网络错误");
                            }
                            // The rollback depends on e alone: a reply with no error keeps the
                            // advanced offset even if it holds no rows.
                            if (e != null) {
                                mSkipCount -= 20;
                            }
                            if (list != null) {
                                listData.addAll(list);
                            }
                            // This needs the adapter that getData created, which is absent until then.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // Ends the pull-up on every path of this callback.
                            mPtrrecyclerview.onPullUpLoadComplete();
                        }
                    });
                } else {
                    T.s("网络错误");
                    mSkipCount -= 20;
                    mPtrrecyclerview.onPullUpLoadComplete();
                }
            }
        });
    }
    /**
     * Resets the offset to 0 before querying, so a following getMore starts from row 21.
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
                        if (avObject.getString("name").equals("漫画圈子")) {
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
                            // Runs even after an error; with a null list the screen then shows no
                            // rows.
                            listData.clear();
                            if (list != null) {
                                listData.addAll(list);
                            }
                            // Replacing the adapter on each refresh is what gives getMore a
                            // non-null mAdapter to notify.
                            mAdapter = new Adapter();
                            mRecyclerView.setAdapter(mAdapter);
                            mPtrrecyclerview.onPullDownRefreshComplete();
                        }
                    });
                } else {
                    T.s("网络错误");
                    // Only the refresh state is reset; listData and the adapter keep what they
                    // had.
                    mPtrrecyclerview.onPullDownRefreshComplete();
                }
            }
        });
    }

    /**
     * Every call reads the fragment's listData, so rows appended by getMore appear once the
     * adapter is notified.
     */
    public class Adapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animation_circle_listview, parent, false);
            return new VH(inflate);
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Each relation must have its group included, as banner, name, count and click all
            // read it.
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
            // Blanking the count first keeps a recycled row from showing the previous row's number
            // until its own count arrives.
            holder.tvMemberCount.setText("");
            // The tag lets the async count reply check that the holder still shows this relation;
            // if the holder was rebound to another row meanwhile, the reply is ignored.
            holder.tvMemberCount.setTag(avObject);
            // Counts every relation row for this group, regardless of user.
            faUserRelation.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e==null && holder.tvMemberCount.getTag() == avObject){
                        holder.tvMemberCount.setText(i+"人订阅");
                    }

                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the group's objectId, not the relation's, to the details screen.
                    CircleDetailsActivity.start(activity,avObject.getAVObject("group").getObjectId());
                }
            });

        }

        @Override
        public int getItemCount() {
            return listData.size();
        }
    }








    /**
     * ButterKnife.bind fills these fields through the generated binding class.
     */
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
