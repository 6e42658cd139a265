/*
 * Shows a pull-to-refresh list of circle groups for one category, chosen by the public type field,
 * under a header of four circles ranked by hot_value. A pull-down resets both offsets and reloads
 * the header and the first page of 20, a pull-up appends the next 20, and the header's switch text
 * moves to the next four ranked circles. Each list load first fetches every CircleGroupClass row
 * to find the category object by its name literal. It then queries CircleGroup rows in that
 * category that also match the verify literal, newest first. Taps on list rows or header images
 * open the circle detail screen.
 */
package com.dratara.pracg.fragment.MoreCircleFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.adapter.MoreCircleAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.utils.GlideRoundTransform;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreCircleFragment extends LazyFragment {

  private TextView tvHeaderOne,tvHeaderTwo,tvHeaderThree,tvHeaderFour,tvSwitchData;
  private ImageView ivHeaderOne,ivHeaderTwo,ivHeaderThree,ivHeaderFour;

  private PullToRefreshListView ptr;
  private ListView mListView;
  private View headerView;
  private MoreCircleAdapter mAdapter;
  private List<AVObject> listData;


  /**
   * Picks the category name literal in the loaders' switch statements: 0 to 3 each match one case,
   * and any other value leaves the category null. It is read inside the query callbacks, so it
   * must be set before they run.
   */
  public int type;
  /**
   * Row offset of the current list page: 0 after a pull-down and raised by 20 on each pull-up. For
   * example, after a refresh and two pull-ups it is 40, the second pull-up having fetched rows 40
   * to 59.
   */
  private int skipCount;
  /**
   * Offset into the hot_value ranking for the header. Each switch tap adds 4, and only a pull-down
   * sets it back to 0.
   */
  private int skipHeaderCount;


  @Override
  protected void initView() {
    listData = new ArrayList<>();
    // The header is inflated without a parent so it can be attached to the list through
    // addHeaderView below.
    headerView = View.inflate(mContext, R.layout.animation_circle_list_header, null);
    ptr = (PullToRefreshListView) findViewById(R.id.ptr_animation_circle_list_view);
    ivHeaderOne = (ImageView) headerView.findViewById(R.id.iv_hot_circle_01);
    tvHeaderOne = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc01);
    ivHeaderTwo = (ImageView) headerView.findViewById(R.id.iv_hot_circle_02);
    tvHeaderTwo = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc02);
    ivHeaderThree = (ImageView) headerView.findViewById(R.id.iv_hot_circle_03);
    tvHeaderThree = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc03);
    ivHeaderFour = (ImageView) headerView.findViewById(R.id.iv_hot_circle_04);
    tvHeaderFour = (TextView) headerView.findViewById(R.id.tv_hot_circle_desc04);
    tvSwitchData = (TextView) headerView.findViewById(R.id.tv_hot_circle_more);

    mListView = ptr.getRefreshableView();
    // Once the header is added, list positions are shifted by one: position 0 is the header and
    // position n is adapter item n-1.
    mListView.addHeaderView(headerView);
    // The adapter is given listData; the loaders below change listData in place and then call
    // notifyDataSetChanged.
    mAdapter = new MoreCircleAdapter(mContext, listData);
    mListView.setAdapter(mAdapter);
    // A transparent drawable hides the separator lines between rows.
    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
    mListView.setDivider(colorDrawable);

    ptr.setPullLoadEnabled(true);
    ptr.doPullRefreshing(true, 200);
    ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the header offset makes a refresh show the top four again; getDataFromCloud
        // resets skipCount itself.
        skipHeaderCount = 0;
        getHeaderData();
        getDataFromCloud();
      }

      @Override
      public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
        loadMoreFromCloud();
      }
    });


    tvSwitchData.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moves to the next four ranked circles, for example from ranks 0–3 to ranks 4–7. If fewer
        // than four come back, the header keeps its current entries.
        skipHeaderCount += 4;
        getHeaderData();
      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if(position!=0){
          // getItemAtPosition resolves through the header-aware list, so the raw position is used
          // without subtracting one. The item is cast to String and passed on as the circle id.
          String id1 = (String) mListView.getItemAtPosition(position);
          CircleDetailsActivity.start(mContext,id1);
        }
      }
    });
  }

  @Override
  protected int setContentView() {
    return R.layout.animation_circle_fragment;
  }

  @Override
  protected void lazyLoad() {
    // A lazy load goes down the same pull-down path, which reloads both the header and the first
    // page.
    ptr.doPullRefreshing(true, 200);
  }

  /**
   * Appends the next page using the same two-step lookup as getDataFromCloud, plus a skip. If the
   * category query fails, skipCount is left unchanged and the pull-up indicator is ended.
   */
  private void loadMoreFromCloud() {
    AVQuery<AVObject> itemData1 = new AVQuery<>("CircleGroupClass");
    itemData1.orderByDescending("createdAt");
    itemData1.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> list, AVException e) {
        if(e !=null){
          T.s("网络错误");
          ptr.onPullUpLoadComplete();
        }else{
          // skipCount is raised before the page query is built so that query skips the pages
          // already shown; it is lowered again if that query fails, so a retry asks for the same
          // page.
          skipCount += 20;
          AVObject mClass = null;
          // Each case keeps the last row whose name equals its literal, and because rows arrive
          // newest first this is the oldest match. With no match, or a type outside 0 to 3, mClass
          // stays null.
          switch (type) {
            case 0:
              for (AVObject temp : list) {
                if (temp.getString("name").equals("动画圈子")) {
                  mClass = temp;
                }
              }
              break;
            case 1:
              for (AVObject temp : list) {
                if (temp.getString("name").equals("漫画圈子")) {
                  mClass = temp;
                }
              }
              break;
            case 2:
              for (AVObject temp : list) {
                if (temp.getString("name").equals("人物圈子")) {
                  mClass = temp;
                }
              }
              break;
            case 3:
              for (AVObject temp : list) {
                if (temp.getString("name").equals("其他圈子")) {
                  mClass = temp;
                }
              }
              break;
          }

          AVQuery<AVObject> mQuery = new AVQuery<>("CircleGroup");
          mQuery.whereEqualTo("groupclass",mClass);
          AVQuery<AVObject> mQuery2 = new AVQuery<>("CircleGroup");
          mQuery2.whereEqualTo("verify","审核通过");

          // AVQuery.and requires both conditions, so at most 20 rows come back that are in the
          // category, match the verify literal and come after the first skipCount rows.
          AVQuery<AVObject> data = AVQuery.and(Arrays.asList(mQuery,mQuery2));
          data.limit(20);
          data.skip(skipCount);
          data.orderByDescending("createdAt");
          data.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
              if(e!=null){
                T.s("网络错误");
                skipCount -= 20;
                ptr.onPullUpLoadComplete();
              }else{
                // New rows go after the existing ones, so earlier pages stay in place.
                listData.addAll(list);
                mAdapter.notifyDataSetChanged();
                ptr.onPullUpLoadComplete();
              }
            }
          });
        }
      }
    });

  }


  /**
   * Loads the first page of 20 and replaces the list contents with it. onPullDownRefreshComplete
   * is called on every path, so the refresh indicator also ends on failure.
   */
  private void getDataFromCloud() {
    // Reset before the queries start, so the next pull-up skips exactly the 20 rows this page
    // shows.
    skipCount = 0;
    AVQuery<AVObject> itemData1 = new AVQuery<>("CircleGroupClass");
    itemData1.orderByDescending("createdAt");
    itemData1.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> list, AVException e) {
        if(e != null){
          T.s("获取数据失败");
          ptr.onPullDownRefreshComplete();
        } else {
          AVObject mClass = null;
          switch (type) {
            case 0:
              for (AVObject temp : list) {
                if(temp.getString("name").equals("动画圈子")){
                  mClass = temp;
                }
              }
              break;
            case 1:
              for (AVObject temp : list) {
                if(temp.getString("name").equals("漫画圈子")){
                  mClass = temp;
                }
              }
              break;
            case 2:
              for (AVObject temp : list) {
                if(temp.getString("name").equals("人物圈子")){
                  mClass = temp;
                }
              }
              break;
            case 3:
              for (AVObject temp : list) {
                if(temp.getString("name").equals("其他圈子")){
                  mClass = temp;
                }
              }
              break;
            default:
              break;
          }
          AVQuery<AVObject> mQuery = new AVQuery<>("CircleGroup");
          mQuery.whereEqualTo("groupclass",mClass);
          AVQuery<AVObject> mQuery2 = new AVQuery<>("CircleGroup");
          mQuery2.whereEqualTo("verify","审核通过");

          AVQuery<AVObject> data = AVQuery.and(Arrays.asList(mQuery,mQuery2));
          data.limit(20);
          data.orderByDescending("createdAt");
          data.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e!=null){
                  T.s("网络错误");
                  ptr.onPullDownRefreshComplete();
                } else {
                  // Clearing before addAll leaves only this page in the list, which matches
                  // skipCount having been reset to 0.
                  listData.clear();
                  listData.addAll(list);
                  mAdapter.notifyDataSetChanged();
                  ptr.onPullDownRefreshComplete();
                }
            }
          });
        }
      }
    });

  }


  /**
   * Fills the four header slots from CircleGroup rows that match the verify literal, ranked by
   * hot_value and starting skipHeaderCount rows in. The slots are updated only when at least four
   * rows come back; a shorter batch leaves all of them as they were.
   */
  private void getHeaderData() {

    AVQuery<AVObject> data = new AVQuery<>("CircleGroup");
    data.limit(4);
    data.skip(skipHeaderCount);
    data.whereEqualTo("verify","审核通过");
    data.orderByDescending("hot_value");
    data.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> list, AVException e) {
        if(e !=null){
          T.s("网络错误");
        } else {
          // Each slot gets the row's name, its banner loaded through CenterCrop then
          // GlideRoundTransform with a placeholder while loading, and a click listener tied to
          // this batch.
          if (list!=null && list.size()>=4){
            tvHeaderOne.setText(list.get(0).getString("name"));
            Glide.with(mContext)
                    .load(list.get(0).getString("banner"))
                    .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(),10))
                    .placeholder(R.drawable.placeholder_banner).into(ivHeaderOne);
            openCircleDetail(ivHeaderOne,list,0);

            tvHeaderTwo.setText(list.get(1).getString("name"));
            Glide.with(mContext)
                    .load(list.get(1).getString("banner"))
                    .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(),10))
                    .placeholder(R.drawable.placeholder_banner).into(ivHeaderTwo);
            openCircleDetail(ivHeaderTwo,list,1);

            tvHeaderThree.setText(list.get(2).getString("name"));
            Glide.with(mContext)
                    .load(list.get(2).getString("banner"))
                    .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(),10))
                    .placeholder(R.drawable.placeholder_banner).into(ivHeaderThree);
            openCircleDetail(ivHeaderThree,list,2);

            tvHeaderFour.setText(list.get(3).getString("name"));
            Glide.with(mContext)
                    .load(list.get(3).getString("banner"))
                    .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(),10))
                    .placeholder(R.drawable.placeholder_banner).into(ivHeaderFour);
            openCircleDetail(ivHeaderFour,list,3);

          } else {
              T.s("没有更多圈子了");
          }
        }
      }
    });

  }

  /**
   * Replaces the given image's click listener with one that captures this batch and index, so a
   * tap opens the circle now shown and not one from an earlier batch. The parameter shadows the
   * field of the same name, and any of the four header images may be passed.
   */
  private void openCircleDetail(ImageView ivHeaderOne, final List<AVObject> list, final int i) {
    ivHeaderOne.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CircleDetailsActivity.start(mContext, list.get(i).getObjectId());
      }
    });
  }


}
