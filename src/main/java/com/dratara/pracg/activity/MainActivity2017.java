package com.dratara.pracg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.MainListItemEntity;
import com.dratara.pracg.Entity.MainStickEntity;
import com.dratara.pracg.Entity.MainactHeaderEntity;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.Entity.event.NewMessageFlowEvent;
import com.dratara.pracg.Entity.provider.MainActHeaderProvider;
import com.dratara.pracg.Entity.provider.MainListItemProvider;
import com.dratara.pracg.Entity.provider.MainStickProvider;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.AllGalleryActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.p.MainPresenter;
import com.dratara.pracg.mvp.v.MainView;
import com.dratara.pracg.service.NewMessageFlowService;
import com.dratara.pracg.service.UpdateService;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.NetworkChangeUtil;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;
import com.dratara.pracg.views.CreateMyGalleryDialog;
import com.dratara.pracg.views.NoPicDialog;
import com.dratara.pracg.views.badge.MaterialBadgeTextView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dornevo.tagview.utils.DpUtils;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Function: 首页
 */
public class MainActivity2017 extends MvpActivity<MainView, MainPresenter>
        implements MainView, MainStickProvider.OnTopicTypeChange {
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecycerview;
    @BindView(R.id.ll_search)
    LinearLayout mLlSearch;
    @BindView(R.id.iv_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.btn_anim)
    Button mBtnAnim;
    @BindView(R.id.btn_comic)
    Button mBtnComic;
    @BindView(R.id.btn_real)
    Button mBtnReal;
    @BindView(R.id.btn_fake)
    Button mBtnFake;
    @BindView(R.id.btn_nopic)
    Button mBtnNopic;
    @BindView(R.id.ll_menu)
    LinearLayout mLlMenu;
    @BindView(R.id.iv_menu_main)
    ImageView mIvMenuMain;
    @BindView(R.id.view_background)
    View mViewBackground;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.ll_circle_send_topic)
    LinearLayout mLlCircleSendTopic;
    @BindView(R.id.ll_newalbum)
    LinearLayout mLlNewalbum;
    @BindView(R.id.iv_album)
    ImageView mIvAlbum;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.v_dot)
    MaterialBadgeTextView mVDot;
    @BindView(R.id.tv)
    TextView mTv;

    /**
     * Page size for every fetch, also compared against result sizes to decide whether pull-up
     * loading stays enabled.
     */
    private int count = 10;
    private int page = 0;
    private Items mItems;
    private MultiTypeAdapter mAdapter;
    private Items headItems;
    private AppCompatDialog mNopicDialog;
    private MainStickProvider.TopicType mTopicType = MainStickProvider.TopicType.ALL;

    //当返回中心页面的时候执行更新item的index
    private int onItemClickIndex = 0;
    /**
     * An empty id means no item is waiting to be refreshed on resume.
     */
    private String onItemClickId = "";

    private MainPresenter.Order mSortOrder = MainPresenter.Order.REPLY_TIME;

    private boolean isAnimIng = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2017);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        init();
        // This starts both the update service and the message-flow service.
        checkVersion();  //检测更新
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        AVAnalytics.trackAppOpened(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 私信事件
     *
     * @param event
     */
    public void onEvent(LCIMIMTypeMessageEvent event) {
        mVDot.setVisibility(View.VISIBLE);
        mVDot.setText(App.getApp().getMessageCount() + "");
    }

    /**
     * 新消息流事件
     *
     * @param event
     */
    public void onEvent(NewMessageFlowEvent event) {
        T.l("NewMessageFlowEvent");
        // Highlight mode is applied only when the dot is hidden, so a visible private-message
        // count is not replaced.
        if (mVDot.getVisibility() != View.VISIBLE) {
            mVDot.setVisibility(View.VISIBLE);
            mVDot.setHighLightMode();
        }
    }

    /**
     * This runs on the main thread, so the adapter can be notified directly.
     */
    public void onEventMainThread(CollectEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置adapter
     */
    private void init() {
        mItems = new Items();
        mAdapter = new MultiTypeAdapter(mItems);

        mAdapter.register(MainactHeaderEntity.class, new MainActHeaderProvider(this));
        mAdapter.register(MainStickEntity.class, new MainStickProvider(this, this, new MainStickProvider.OnSortClick() {
            @Override
            public void OnSortClick(View v) {
                // The context menu is registered on the sort view only when it is tapped, then
                // shown at once. Its choices arrive in onContextItemSelected.
                registerForContextMenu(v);
                v.showContextMenu();
            }
        }));
        mAdapter.register(MainListItemEntity.class, new MainListItemProvider(this, new MainListItemProvider.OnItemClick() {
            @Override
            public void onClick(int index, String id) {
                onItemClickIndex = index;
                onItemClickId = id;
            }
        }));

        mRecycerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mRecycerview.getRefreshableView().setAdapter(mAdapter);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull-down restarts from page 0 and reloads the stuck articles before the list,
                // because setAllItemList rebuilds mItems from headItems.
                page = 0;
                fetchTopData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Increments the page before loadmore, so the fetch asks for the next page with
                // the current topic type and sort order.
                page++;
                loadmore();
            }
        });

        //设置无图模式
        if (App.isNoPicMode()) {
            // The label names the opposite of the current mode, matching the toggle in onClick.
            mBtnNopic.setText("   有图模式");
        } else {
            mBtnNopic.setText("   无图模式");
        }

        //头像点击
        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity2017.this, MyPageActivity.class));
            }
        });
        mLlCircleSendTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send-topic action closes the bottom menu at once, without animation, and
                // restores the FAB before opening the next screen.
                mLlBottom.setVisibility(View.GONE);
                mViewBackground.setVisibility(View.GONE);
                mFab.setVisibility(View.VISIBLE);
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MainActivity2017.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(MainActivity2017.this, TopicEditActivity.class));
                }
            }
        });

        mRecycerview.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mLlMenu.getVisibility() == View.VISIBLE) {
                    hideMenu();
                }
            }
        });

        // The first load goes through the same pull-down path, so the stuck articles and then the
        // list are fetched in order.
        mRecycerview.doPullRefreshing(true, 200);

        mLlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity2017.this, MainSearchActivity.class));
            }
        });

        mLlNewalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same immediate close as the send-topic action. Creating an album also requires a
                // logged-in user.
                mLlBottom.setVisibility(View.GONE);
                mViewBackground.setVisibility(View.GONE);
                mFab.setVisibility(View.VISIBLE);
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MainActivity2017.this, LoginActivity.class));
                } else {
                    new CreateMyGalleryDialog(MainActivity2017.this).show();
                }
            }
        });

        mIvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity2017.this, AllGalleryActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The avatar is reloaded on every resume so a login or logout made on another screen shows
        // up.
        if (AVUser.getCurrentUser() != null)
            Picasso.with(this).load(AVUser.getCurrentUser().getString("icon")).into(mIvAvatar);
        else
            mIvAvatar.setImageResource(R.drawable.placeholder_avatar);

        // An unread private-message count takes precedence over the message-flow dot.
        if (App.getApp().isHasNewIMMessage()) {
            mVDot.setVisibility(View.VISIBLE);
            mVDot.setText(App.getApp().getMessageCount() + "");
        } else if (App.getApp().isHasNewMessageFlow()) {
            // The text is cleared only when the dot is hidden, so an existing count shown on it is
            // kept.
            if (mVDot.getVisibility() != View.VISIBLE)
                mVDot.setText("");
            mVDot.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_dot).setVisibility(View.GONE);
        }

        //刷新单个item
        if (onItemClickIndex > 0)
            updateItem(onItemClickId, onItemClickIndex);

        //无图模式检测
        if (NetworkChangeUtil.getInstance(this).isNeedShowNopicDialog()) {
            showNoPicDialog();
        }
    }

    /**
     * 无图模式提示
     */
    private void showNoPicDialog() {
        // The dialog is created once and reused. It is not shown a second time while already open.
        if (mNopicDialog == null) {
            mNopicDialog = new NoPicDialog(this);
        }
        if (!mNopicDialog.isShowing()) {
            mNopicDialog.show();
        }
    }

    /**
     * Re-fetches one CircleArticle after returning from it and swaps it in at its stored index.
     * onResume calls this only when the index is above 0, because position 0 is the header. The
     * pending id and index are cleared only on success, so a failed fetch is retried on the next
     * onResume.
     */
    private void updateItem(String id, final int index) {
        // An empty pending id means nothing is waiting, so no query is made.
        if (!onItemClickId.equals("")) {
            AVQuery<AVObject> avQuery = new AVQuery<>("CircleArticle");
            avQuery.include("author");
            avQuery.whereEqualTo("objectId", id);
            avQuery.getFirstInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        MainListItemEntity entity = new MainListItemEntity();
                        // Articles of type "精华" are marked elite.
                        if (avObject.getString("type").equals("精华"))
                            entity.setElite(true);

                        String content = avObject.getString("content");
                        // Tags are stripped and &nbsp; becomes a space so the preview shows plain
                        // text.
                        String newContent = HtmlUtils.htmlRemoveTag(content).replaceAll("&nbsp;", " ");

                        entity.setId(avObject.getObjectId());
                        entity.setComment_count(avObject.getInt("reply"));
                        entity.setAdmire_count(avObject.getInt("admire"));
                        entity.setCollect_count(avObject.getInt("collect"));
                        entity.setIcon(avObject.getAVObject("author").getString("icon"));
                        entity.setAuthorId(avObject.getAVObject("author").getObjectId());
                        entity.setAuthorName(avObject.getAVObject("author").getString("username"));
                        Date createdAt = avObject.getCreatedAt();
                        String time = TimeFormat.format(createdAt);
                        entity.setTime(time);
                        entity.setContent(newContent);
                        entity.setTitle(avObject.getString("title"));
                        JSONArray image = avObject.getJSONArray("image");
                        String imageUrl = null;
                        try {
                            // An empty image array throws JSONException here, leaving imageUrl
                            // null so the entity carries no image.
                            imageUrl = image.getString(0);
                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }
                        entity.setImage(imageUrl);
                        entity.setIndex(index);
                        // Remove then add at the same index keeps the list size and every other
                        // item's stored index unchanged, so only this row needs a change
                        // notification.
                        mItems.remove(index);
                        mItems.add(index, entity);
                        onItemClickIndex = 0;
                        onItemClickId = "";

                        mAdapter.notifyItemChanged(index);
                    }
                }
            });
        }
    }

    private void checkVersion() {
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);

        Intent intent1 = new Intent(this, NewMessageFlowService.class);
        startService(intent1);
    }

    private void loadmore() {
        switch (mTopicType) {
            case ALL:
                mPresenter.fetchAllItemList(count, page, mSortOrder);
                break;
            case FEATURED:
                mPresenter.fetchFeatured(count, page, mSortOrder);
                break;
            case COLLECTED:
                mPresenter.fetchCollected(count, page, mSortOrder);
                break;
            case MINE:
                mPresenter.fetchMine(count, page, mSortOrder);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 111 and 112 must match the cases in onContextItemSelected.
        menu.add(0, 111, 0, "按发帖时间排序");
        menu.add(0, 112, 1, "按回复时间排序");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 111:
                mSortOrder = MainPresenter.Order.CREATE_TIME;
                break;
            case 112:
                mSortOrder = MainPresenter.Order.REPLY_TIME;
                break;
        }

        // A new sort order restarts at page 0, so later pull-up pages continue in the new order.
        page = 0;
        //重新请求数据
        switch (mTopicType) {
            case ALL:
                mPresenter.fetchAllItemList(count, page, mSortOrder);
                break;
            case FEATURED:
                mPresenter.fetchFeatured(count, page, mSortOrder);
                break;
            case COLLECTED:
                mPresenter.fetchCollected(count, page, mSortOrder);
                break;
            case MINE:
                mPresenter.fetchMine(count, page, mSortOrder);
                break;
        }

        T.l(mSortOrder.toString());
        return true;
    }

    //获取置顶
    private void fetchTopData() {

        headItems = new Items();

        AVQuery<AVObject> q1 = new AVQuery<AVObject>("CircleArticle");
        q1.whereEqualTo("status", "正常");

        AVQuery<AVObject> q2 = new AVQuery<AVObject>("CircleArticle");
        q2.whereEqualTo("istop", "置顶");

        // Both conditions must hold: status "正常" and istop "置顶". At most five are taken, hottest
        // first, then newest.
        AVQuery<AVObject> stickData = AVQuery.and(Arrays.asList(q1, q2));
        stickData.limit(5);
        stickData.include("author");
        stickData.addDescendingOrder("hot_value");
        stickData.addDescendingOrder("createdAt");
        stickData.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    T.s("获取数据失败");
                    mRecycerview.onPullDownRefreshComplete();
                } else {
                    // The header entity is added even when no article is stuck. The list fetch
                    // starts only after this succeeds, so setAllItemList always finds headItems
                    // built. On failure the list is not fetched and only the refresh indicator is
                    // stopped.
                    headItems.add(new MainactHeaderEntity());
                    for (int i = 0; i < list.size(); i++) {
                        MainStickEntity entity = new MainStickEntity();
                        entity.setIcon(list.get(i).getAVObject("author").getString("icon"));
                        entity.setUserid(list.get(i).getAVObject("author").getObjectId());
                        entity.setTitle(list.get(i).getString("title"));
                        entity.setId(list.get(i).getObjectId());
                        // The last stuck row is flagged so the provider can treat it as the end of
                        // the group.
                        if (i == list.size() - 1)
                            entity.setEnd(true);

                        headItems.add(entity);
                    }

                    //重新请求数据
                    switch (mTopicType) {
                        case ALL:
                            mPresenter.fetchAllItemList(count, page, mSortOrder);
                            break;
                        case FEATURED:
                            mPresenter.fetchFeatured(count, page, mSortOrder);
                            break;
                        case COLLECTED:
                            mPresenter.fetchCollected(count, page, mSortOrder);
                            break;
                        case MINE:
                            mPresenter.fetchMine(count, page, mSortOrder);
                            break;
                    }

                }
            }
        });
    }

    @OnClick({R.id.fab, R.id.iv_menu_main, R.id.view_background, R.id.btn_anim, R.id.btn_comic,
            R.id.btn_real, R.id.btn_fake, R.id.btn_nopic})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                showNewTopicMenu();
                break;
            case R.id.iv_menu_main:
                if (mLlMenu.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else {
                    showMenu();
                }
                break;
            case R.id.view_background:
                hideNewTopicMenu();
                break;
            case R.id.btn_anim:
                WikiActivity.start(this, 0);
                break;
            case R.id.btn_comic:
                WikiActivity.start(this, 1);
                break;
            case R.id.btn_real:
                WikiActivity.start(this, 2);
                break;
            case R.id.btn_fake:
                WikiActivity.start(this, 3);
                break;
            case R.id.btn_nopic:
                // The button label always names the mode the next tap switches to, not the current
                // one.
                App.setNoPicMode(!App.isNoPicMode());
                if (App.isNoPicMode()) {
                    mBtnNopic.setText("   有图模式");
                    T.sSuccess("已切换到无图模式");
                } else {
                    mBtnNopic.setText("   无图模式");
                    T.sSuccess("已切换到有图模式");
                }
                hideMenu();
                break;
            default:
                break;
        }
    }

    private void hideMenu() {
        // The flag blocks overlapping fades. The scroll listener calls hideMenu on every scroll
        // step, so without it each step would start another animation.
        if (!isAnimIng) {
            isAnimIng = true;
            ObjectAnimator hideanim = ObjectAnimator.ofFloat(mLlMenu, "alpha", 1, 0);
            hideanim.setDuration(300);
            hideanim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The menu is set GONE only after the fade ends, so the fade stays visible and
                    // the menu stops taking touches afterwards.
                    mLlMenu.setVisibility(View.GONE);
                    isAnimIng = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            hideanim.start();
        }
    }

    private void showMenu() {
        if (!isAnimIng) {
            isAnimIng = true;
            // The menu is made visible before fading in, otherwise the alpha change could not be
            // seen.
            mLlMenu.setVisibility(View.VISIBLE);
            ObjectAnimator showanim = ObjectAnimator.ofFloat(mLlMenu, "alpha", 0, 1);
            showanim.setDuration(300);
            showanim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimIng = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            showanim.start();
        }
    }

    private void hideNewTopicMenu() {
        ValueAnimator fade = ObjectAnimator.ofFloat(mLlBottom, "alpha", 1f, 0f);
        ValueAnimator fade2 = ObjectAnimator.ofFloat(mViewBackground, "alpha", 1f, 0f);
        ValueAnimator fade3 = ObjectAnimator.ofFloat(mFab, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFab.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Views are hidden when the fade ends, even if the springs are still moving.
                mViewBackground.setVisibility(View.GONE);
                mLlBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(500);
        SpringChain springChain = SpringChain.create();
        int childCount = mLlBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = mLlBottom.getChildAt(i);
            springChain.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    view.setTranslationY((float) spring.getCurrentValue());
                }
            });
        }

        List<Spring> springs = springChain.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            // All springs start at rest (0). The control spring then drives the chain down to
            // 240dp while the 500ms fade runs.
            Spring spring = springs.get(i);
            spring.setCurrentValue(0);
        }

        springChain.setControlSpringIndex(0).getControlSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(80, 8))
                .setCurrentValue(0)
                .setEndValue(DpUtils.Dp2Px(this, 240));

        set.playTogether(fade, fade2, fade3);
        set.start();
    }

    private void showNewTopicMenu() {
        // Alpha is reset because hideNewTopicMenu leaves both views at 0.
        mLlBottom.setAlpha(1f);
        mViewBackground.setAlpha(1f);
        mViewBackground.setVisibility(View.VISIBLE);
        mFab.setVisibility(View.GONE);
        SpringChain springChain = SpringChain.create();
        int childCount = mLlBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = mLlBottom.getChildAt(i);
            springChain.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    view.setTranslationY((float) spring.getCurrentValue());
                }
            });
        }

        List<Spring> springs = springChain.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            // Every spring, not only the control one, starts 240dp down. The buttons all begin off
            // their resting place, then follow the control spring up to 0 one after another.
            Spring spring = springs.get(i);
            spring.setCurrentValue(DpUtils.Dp2Px(this, 240));
        }

        springChain.setControlSpringIndex(0).getControlSpring()
                .setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(80, 8))
                .setCurrentValue(DpUtils.Dp2Px(this, 240))
                .setEndValue(0);

        mLlBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void setAllItemList(List<MainListItemEntity> entities) {
        mItems.clear();
        // Stuck articles from the last successful fetchTopData always come first: the header
        // entity, then up to five MainStickEntity rows. List items are appended after them, so
        // list positions are offset by the size of headItems.
        mItems.addAll(headItems);

        for (MainListItemEntity entity : entities) {
            int size = mItems.size();
            // The stored index is the item's position in mItems, which updateItem later uses to
            // replace it in place. For example, header plus 3 stuck rows makes the first list
            // item's index 4.
            entity.setIndex(size);
            mItems.add(entity);
        }
        // A full page (count, 10) means more may follow, so pull-up stays enabled. For example, 7
        // results disable it because that was the last page.
        if (entities.size() >= count) {
            mRecycerview.setPullLoadEnabled(true);
        } else {
            mRecycerview.setPullLoadEnabled(false);
        }
        mAdapter.notifyDataSetChanged();
        mRecycerview.onPullDownRefreshComplete();
    }

    @Override
    public void setMoreAllItemList(List<MainListItemEntity> entities) {
        for (MainListItemEntity entity : entities) {
            int size = mItems.size();
            entity.setIndex(size);
            mItems.add(entity);
        }
        if (entities.size() >= count) {
            mRecycerview.setPullLoadEnabled(true);
        } else {
            mRecycerview.setPullLoadEnabled(false);
        }
        mAdapter.notifyDataSetChanged();
        mRecycerview.onPullUpLoadComplete();
    }

    /**
     * Either a pull-down or a pull-up may be in progress, so both indicators are stopped.
     */
    @Override
    public void onError() {
        if (page > 0)
            page--;
        mRecycerview.onPullUpLoadComplete();
        mRecycerview.onPullDownRefreshComplete();
    }

    @Override
    public void onPositionChange(MainStickProvider.TopicType type) {
        // Switching topic type restarts at page 0 and keeps the stuck articles from the last top
        // fetch.
        mTopicType = type;
        page = 0;

        switch (mTopicType) {
            case ALL:
                mPresenter.fetchAllItemList(count, page, mSortOrder);
                break;
            case FEATURED:
                mPresenter.fetchFeatured(count, page, mSortOrder);
                break;
            case COLLECTED:
                mPresenter.fetchCollected(count, page, mSortOrder);
                break;
            case MINE:
                mPresenter.fetchMine(count, page, mSortOrder);
                break;
        }
    }
}
