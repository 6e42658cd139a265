/*
 * Shows a paged, pull-to-refresh list of figures linked to one item, read from a cloud relation
 * table chosen by the isVirtual extra. init reads the extras, picks the table, the included
 * pointer field and the title, then wires the list. Pull-down calls getData, which resets page and
 * replaces mEntityList; pull-up advances page and calls getMore, which appends. Both queries match
 * rows whose object field equals the object extra and whose target equals the id extra, 20 rows at
 * a time. The inner Adapter and VH render mEntityList with a layout and image size per mode, and a
 * tap opens a figure detail screen.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.CharactEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterListActivity extends AppCompatActivity {

  @BindView(R.id.iv_back)
  ImageView mIvBack;
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.prtrecyclerview)
  PullToRefreshRecyclerView mPrtrecyclerview;
  /**
   * Matched against each relation row's target field; read from the id extra.
   */
  private String id;
  /**
   * Matched against each relation row's object field.
   */
  private String object;
  /**
   * Selects the relation table, included field, title, row layout, image size and tap target; init
   * defaults it to true when the extra is absent.
   */
  private boolean isVirtual = true;
  /**
   * Rows the adapter shows; getData clears it and getMore appends to it.
   */
  private List<CharactEntity> mEntityList;
  /**
   * Page size: the query limit, the skip step, and the threshold below which a page is treated as
   * the last.
   */
  private int count = 20;
  /**
   * Zero-based page index; skip is count * page, so page 2 skips 40 rows.
   */
  private int page = 0;
  private Adapter mAdapter;
  /**
   * Name of the pointer field fetched with each relation row and read back through getAVObject to
   * fill the entity.
   */
  private String include;
  /**
   * Class name of the relation table that both queries read.
   */
  private String api;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_character_list);
    ButterKnife.bind(this);
    init();
  }

  private void init() {


    StatusbarUtils.from(this)
      .setLightStatusBar(true) //状态栏下的内容和背景是浅色的
      .process();

    mEntityList = new ArrayList<>();
    id = getIntent().getStringExtra("id");
    object = getIntent().getStringExtra("object");
    isVirtual = getIntent().getBooleanExtra("isVirtual", true);
    if (isVirtual) {
      include = "virtual_figure";
      mTvTitle.setText("主要角色");
      api = "WikiVirtualFigureRelation";
    } else {
      api = "WikiFigureRelation";
      include = "figure";
      mTvTitle.setText("演职员");
    }

    mAdapter = new Adapter();

    mPrtrecyclerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mPrtrecyclerview.setPullLoadEnabled(true);
    mPrtrecyclerview.getRefreshableView().setAdapter(mAdapter);
    mPrtrecyclerview.doPullRefreshing(true, 200);
    mPrtrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getData();
      }

      @Override
      public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
        // Page is advanced before the query so getMore skips the rows already shown; the first
        // pull-up uses page 1 and skips 20.
        page++;
        getMore();
      }
    });
  }

  private void getMore() {
    AVQuery<AVObject> query1;
    AVQuery<AVObject> query2;
    query1 = new AVQuery<>(api);
    query2 = new AVQuery<>(api);
    query1.whereEqualTo("object", object);
    query2.whereEqualTo("target", id);
    // AVQuery.and joins both conditions, so a row must match both the object and the target.
    AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
    query.include(include);
    query.limit(count);
    // With count 20 and page 3 this returns rows 60 to 79.
    query.skip(count * page);
    query.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> avObjects, AVException e) {

        // The error argument is not read; a null or empty result only ends the load indicator and
        // redraws the list.
        if (avObjects != null && avObjects.size() > 0) {
          // A page shorter than count, such as 7 rows of 20, is treated as the last and turns
          // pull-up loading off.
          if (avObjects.size() < count) {
            mPrtrecyclerview.setPullLoadEnabled(false);
          }
          for (AVObject obj : avObjects) {
            CharactEntity entity = new CharactEntity();
            // The relation row's own description is kept apart from the figure's description set
            // by setDesp; the adapter shows it in tv_cv for real figures.
            String des = obj.getString("description");
            entity.setDescription(des);
            AVObject data = obj.getAVObject(include);
            // Rows without the included object are dropped, as in getData.
            if (data == null) {
              continue;
            }
            entity.setObjectid(data.getObjectId());
            JSONObject icon = null;
            // A missing face, or one without a large key, leaves the icon unset; the entity is
            // still added.
            try {
              icon = data.getJSONObject("face");
              if (icon != null) {
                String large = icon.getString("large");
                entity.setIcon(large);
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
            entity.setName(data.getString("name"));
            entity.setDesp(data.getString("description"));
            mEntityList.add(entity);
          }
          // Ends the pull-up loading state before the list is redrawn with the appended rows.
          mPrtrecyclerview.onPullUpLoadComplete();
          mAdapter.notifyDataSetChanged();

        } else {

          mPrtrecyclerview.onPullUpLoadComplete();
          mAdapter.notifyDataSetChanged();
        }

      }
    });

  }

  private void getData() {
    // Resets paging so the next pull-up starts again at page 1.
    page = 0;
    AVQuery<AVObject> query1;
    AVQuery<AVObject> query2;
    query1 = new AVQuery<>(api);
    query2 = new AVQuery<>(api);
    query1.whereEqualTo("object", object);
    query2.whereEqualTo("target", id);
    AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
    // No skip is set, so a refresh always fetches the first count rows.
    query.limit(count);
    query.include(include);
    query.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> avObjects, AVException e) {
        // Clearing happens in the callback, so old rows stay visible until the reply arrives, and
        // a failed or empty reply leaves the list empty.
        mEntityList.clear();
        if (avObjects != null && avObjects.size() > 0) {
          // A short page switches pull-up loading off; a full one switches it back on.
          mPrtrecyclerview.setPullLoadEnabled(avObjects.size() >= count);
          for (AVObject obj : avObjects) {
            CharactEntity entity = new CharactEntity();
            String des = obj.getString("description");
            entity.setDescription(des);
            AVObject data = obj.getAVObject(include);
            if (data != null) {
              entity.setObjectid(data.getObjectId());
              JSONObject icon = null;
              try {
                icon = data.getJSONObject("face");
                if (icon != null) {
                  String large = icon.getString("large");
                  entity.setIcon(large);
                }
              } catch (JSONException e1) {
                e1.printStackTrace();
              }
              entity.setName(data.getString("name"));
              entity.setDesp(data.getString("description"));
              mEntityList.add(entity);
            }
          }
          mPrtrecyclerview.onPullDownRefreshComplete();
          mAdapter.notifyDataSetChanged();

        } else {

          mPrtrecyclerview.onPullDownRefreshComplete();
          mAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * 启动角色列表页面
   *
   * @param context
   * @param id
   */

  public static void start(Context context, String id, String object, boolean isVirtual) {
    // init reads these three extras back; isVirtual falls back to true if absent.
    Intent intent = new Intent(context, CharacterListActivity.class);
    intent.putExtra("id", id);
    intent.putExtra("object", object);
    intent.putExtra("isVirtual", isVirtual);
    context.startActivity(intent);
  }

  @OnClick(R.id.iv_back)
  public void onClick() {
    finish();
  }

  /**
   * Image sizes are fixed when the adapter is built, after init has set isVirtual: 100 by 140 dp
   * for virtual figures, 60 by 60 dp otherwise.
   */
  private class Adapter extends RecyclerView.Adapter<VH> {

    private int width;
    private int height;

    public Adapter() {
      if (isVirtual) {
        this.width = DpUtils.Dp2Px(CharacterListActivity.this, 100);
        this.height = DpUtils.Dp2Px(CharacterListActivity.this, 140);
      } else {
        this.width=this.height = DpUtils.Dp2Px(CharacterListActivity.this, 60);
      }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
      if (isVirtual) {
        return new VH(LayoutInflater.from(CharacterListActivity.this).inflate(R.layout.character_virtual_list_item, parent, false));
      } else {

        return new VH(LayoutInflater.from(CharacterListActivity.this).inflate(R.layout.character_list_item, parent, false));
      }
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
      if (isVirtual) {
        Picasso.with(CharacterListActivity.this).load(mEntityList.get(position).getIcon())
          .resize(width,height).centerCrop().into(holder.mIv);
      } else {

        // Only the real-figure branch sets an error image for a failed load.
        Picasso.with(CharacterListActivity.this).load(mEntityList.get(position).getIcon())
          .resize(width,height).error(R.drawable.icon_error).centerCrop().into(holder.mIv);
      }
      holder.mTvName.setText(mEntityList.get(position).getName());
      // Tags are stripped from the figure's description with HtmlUtils.htmlRemoveTag before the
      // prefix is added.
      holder.mTvDesp.setText("简介：" + HtmlUtils.htmlRemoveTag(mEntityList.get(position).getDesp()));
      // A tap opens the virtual or real figure detail screen for the objectid of the entity at
      // this position.
      holder.rootview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         if(isVirtual){
           WikiVirtualFigureActivity.start(CharacterListActivity.this,mEntityList.get(position).getObjectid());
         }else
         {
           WikiFigureActivity.start(CharacterListActivity.this,mEntityList.get(position).getObjectid());
         }
        }
      });
      // tv_cv is filled only for real figures, with the relation row's description.
      if (!isVirtual) {
        holder.mTvCv.setText(mEntityList.get(position).getDescription());
      }

    }

    @Override
    public int getItemCount() {
      return mEntityList.size();
    }
  }

  /**
   * Looks up the row views once per holder; the same ids are read from whichever item layout was
   * inflated.
   */
  public class VH extends RecyclerView.ViewHolder {
    LinearLayout rootview;
    TextView mTvName;
    TextView mTvCv;
    TextView mTvDesp;
    ImageView mIv;

    public VH(View itemView) {
      super(itemView);
      rootview = (LinearLayout) itemView.findViewById(R.id.rootview);
      mTvName = (TextView) itemView.findViewById(R.id.tv_name);
      mTvCv = (TextView) itemView.findViewById(R.id.tv_cv);
      mTvDesp = (TextView) itemView.findViewById(R.id.tv_desp);
      mIv = (ImageView) itemView.findViewById(R.id.iv);
    }
  }
}
