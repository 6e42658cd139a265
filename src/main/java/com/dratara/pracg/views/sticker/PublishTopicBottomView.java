/*
 * Builds a bottom panel that switches between a sticker picker and two picture-source buttons, and
 * reports every choice to one ItemSelectListener. On construction it inflates the layout, adds one
 * tab button per StickerManager category, and shows category 0 through a single EmoticonView that
 * drives the ViewPager and page indicator. Tab clicks route through onEmoticonBtnChecked with the
 * button id as the category index. Scrolling the tab strip to the selected tab waits on layout:
 * selectRunnable is polled every 100 ms on a main-looper Handler until the strip has a width, and
 * attach, visibility changes and showEmotion repost it while it is still pending.
 */
package com.dratara.pracg.views.sticker;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.sticker.StickerCategory;
import com.dratara.pracg.utils.sticker.StickerManager;
import com.dratara.pracg.views.ViewpagerIndicator;

import java.util.List;

public class PublishTopicBottomView extends LinearLayout implements IEmoticonCategoryChanged {
    private ViewPager mViewPager;
    private LinearLayout tabView;
    private LinearLayout mLl_emotion_container;
    private LinearLayout mLl_pic_select;
    private AppCompatButton mBtn_localpic;
    private AppCompatButton mBtn_sharegallery;
    private ViewpagerIndicator pageNumberLayout;
    /**
     * Receives emoji, sticker and both picture-button events; it stays null until setListener gets
     * a non-null value, and every forwarding call checks for null.
     */
    private ItemSelectListener listener;
    private HorizontalScrollView scrollView;
    /**
     * Bound to the context's main looper, so the scroll task always runs on the UI thread.
     */
    private Handler uiHandler;
    /**
     * Pending tab-scroll task; it is non-null only until a run finds the strip measured or finds
     * no tabs, and postPendingSelect relies on this to know whether work remains.
     */
    private Runnable selectRunnable;

    // emoticon pager view
    private EmoticonView gifView;
    /**
     * Last category reported by EmoticonView; it starts at 0, matching the page shown at
     * construction.
     */
    private int categoryIndex;
    private StickerManager mStickerManager;

    /**
     * Each tab button's id is its category index, so the id is passed straight on as the page to
     * show.
     */
    View.OnClickListener tabCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onEmoticonBtnChecked(v.getId());
        }

    };
    /**
     * Records which panel showEmotion or showPicSelect last chose; starts true.
     */
    private boolean isEmotion=true;

    public PublishTopicBottomView(Context context) {
        super(context);
        initView(context);
    }

    public PublishTopicBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Views are looked up before loadStickers runs, because loading adds tabs to tabView and
     * builds the EmoticonView from mViewPager and pageNumberLayout.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.publish_topic_bottom_layout, this);
        mViewPager =(ViewPager) findViewById(R.id.viewpager);
        tabView = (LinearLayout) findViewById(R.id.emoj_tab_view);
        mLl_emotion_container=(LinearLayout) findViewById(R.id.ll_emotion_container);
        mLl_pic_select=(LinearLayout) findViewById(R.id.ll_pic_select);
        pageNumberLayout = (ViewpagerIndicator) findViewById(R.id.layout_scr_bottom);
        mBtn_sharegallery=(AppCompatButton) findViewById(R.id.btn_sharegallery);
        mBtn_localpic=(AppCompatButton) findViewById(R.id.btn_localpic);
        scrollView = (HorizontalScrollView) findViewById(R.id.emoj_tab_view_container);
        uiHandler = new Handler(context.getMainLooper());

        mBtn_sharegallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onShareGallerySelect();
                }
            }
        });

        mBtn_localpic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onLocalPicSelect();
                }
            }
        });

        // Tabs load during construction, so category 0 is shown and a scroll task is pending
        // before any listener is set; selections made before setListener are dropped by the null
        // checks.
        mStickerManager = StickerManager.getInstance();
        loadStickers();
    }

    private void onEmoticonBtnChecked(int id) {
        updateTabButton(id);
        showEmotPager(id);
    }

    /**
     * A null argument is logged and ignored, so the previous listener stays in place and cannot be
     * cleared through this method.
     */
    public void setListener(ItemSelectListener l) {
        if (l != null) {
            this.listener = l;
        } else {
            Log.i("sticker", "listener is null");
        }
    }

    private void loadStickers() {
        T.l("loadStickers");
        // Clearing first keeps a repeat call from doubling the tabs.
        tabView.removeAllViews();

        int i = 0;
        List<StickerCategory> categories = mStickerManager.getCategories();
        // Tab index i follows list order, so button i and pager category i refer to the same
        // entry; with three categories the ids are 0, 1 and 2.
        for(StickerCategory category : categories) {
            CheckedImageButton emotBtn = addEmoticonTabBtn(i, tabCheckListener);
            setCheckedButtomImage(emotBtn, category);
            i++;
        }

        onEmoticonBtnChecked(0);
        setSelectedVisible(0); // init the scroll position
    }

    /**
     * Every tab gets the same checked and normal drawables, whatever the category.
     */
    private void setCheckedButtomImage(CheckedImageButton btn, StickerCategory category) {

        btn.setCheckedImageId(R.drawable.ic_tag_faces_red_24dp);
        btn.setNormalImageId(R.drawable.ic_tag_faces_grey_500_24dp);
    }

    /**
     * 设置选项卡
     */
    private CheckedImageButton addEmoticonTabBtn(int index, OnClickListener listener) {
        CheckedImageButton emotBtn = new CheckedImageButton(getContext());
        emotBtn.setNormalBkResId(R.drawable.nim_sticker_button_background_normal_layer_list);
        emotBtn.setCheckedBkResId(R.drawable.nim_sticker_button_background_pressed_layer_list);

        // The id doubles as the category index read back by tabCheckListener.
        emotBtn.setId(index);
        emotBtn.setOnClickListener(listener);
        emotBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emotBtn.setPaddingValue(DpUtils.Dp2Px(getContext(), 7.0F));

        int emojiBtnWidth;
        int emojiBtnHeight;
        emojiBtnWidth = DpUtils.Dp2Px(getContext(), 50.0F);
        emojiBtnHeight = DpUtils.Dp2Px(getContext(), 44.0F);
        tabView.addView(emotBtn);

        // Layout params are read only after addView, because a newly created view has none until
        // tabView assigns its defaults; reading them earlier would give null.
        ViewGroup.LayoutParams emojBtnLayoutParams = emotBtn.getLayoutParams();
        emojBtnLayoutParams.width = emojiBtnWidth;
        emojBtnLayoutParams.height = emojiBtnHeight;
        emotBtn.setLayoutParams(emojBtnLayoutParams);

        return emotBtn;
    }


    private void updateTabButton(int id) {
    }

    public boolean isEmotion() {
        return isEmotion;
    }

    /**
     * Besides switching containers, it resets the pager to category 0 and restarts any pending tab
     * scroll, since the strip may only now become measurable.
     */
    public void showEmotion(){
        isEmotion=true;
        mLl_emotion_container.setVisibility(View.VISIBLE);
        mLl_pic_select.setVisibility(View.GONE);
        showEmotPager(0);
        postPendingSelect();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The strip can only be measured once attached, so a pending scroll is restarted here.
        postPendingSelect();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A run that found the strip unmeasured and hidden stops polling without clearing
        // selectRunnable; a visibility change resumes it here.
        postPendingSelect();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels polling so the task does not keep reposting itself for a detached view.
        if (selectRunnable != null) {
            uiHandler.removeCallbacks(selectRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing once the scroll is done; otherwise it removes the queued copy before reposting,
     * so only one instance waits, 100 ms ahead.
     */
    private void postPendingSelect() {
        if (selectRunnable != null) {
            uiHandler.removeCallbacks(selectRunnable);
            uiHandler.postDelayed(selectRunnable, 100);
        }
    }

    public void showPicSelect(){
        isEmotion=false;
        mLl_emotion_container.setVisibility(View.GONE);
        mLl_pic_select.setVisibility(View.VISIBLE);
    }

    private void showEmotPager(int curentPager) {
        // Created once and reused; later calls only switch the shown category. The wrapper reads
        // listener at selection time, so a listener set after creation still receives events.
        if(gifView == null) {
            gifView = new EmoticonView(getContext(),
                    new IEmoticonSelectedListener() {

                        @Override
                        public void onEmojiSelected(String key) {
                            if (listener != null) {
                                listener.onEmojiSelected(key);
                            }
                        }

                        @Override
                        public void onStickerSelected(String categoryName, String stickerName) {
                            if (listener != null) {
                                listener.onStickerSelected(categoryName, stickerName);
                            }
                        }

                    }, mViewPager, pageNumberLayout);
            gifView.setCategoryChangCheckedCallback(this);
        }
        gifView.showStickers(curentPager);
    }

    @Override
    public void onCategoryChanged(int index){
        if (categoryIndex != index) {
            categoryIndex = index;
            updateTabButton(index);
        }
    }

    /**
     * Scrolls the strip just enough to bring the right edge of tab index into view. Example: a tab
     * ending at 600 px in a 480 px wide scroll view gives left 120 and scrolls to x 120, while a
     * tab ending at 400 px leaves left at -1 and nothing scrolls.
     */
    private void setSelectedVisible(final int index){
        selectRunnable = new Runnable(){
            @Override
            public void run() {
                //判断是否加载完成
                if (scrollView.getChildAt(0).getWidth() == 0) {
                    // A zero width means the tab strip has not been measured yet, so the check is
                    // queued again in 100 ms while tabs exist and the strip is shown.
                    if (tabView.getChildCount() == 0) {
                        // No tabs means nothing to scroll to, so polling ends for good.
                        selectRunnable = null;
                    } else if (scrollView.isShown()) {
                        // While hidden, polling stops but selectRunnable stays set, leaving
                        // postPendingSelect to resume it.
                        uiHandler.postDelayed(this, 100);
                    }
                    return;
                }
                // Cleared before scrolling so later postPendingSelect calls no longer repost a
                // finished task.
                selectRunnable = null;
                int left = -1;

				/*
                 * 根据index数，取得索引，设置滚动条的位置
				 */
                View childView = tabView.getChildAt(index);
                if (null != childView) {
                    if (childView.getRight() > scrollView.getWidth()) {
                        left = childView.getRight() - scrollView.getWidth();
                    }
                }
                if (left != -1) {
                    scrollView.smoothScrollTo(left, 0);
                }
            }
        };
        // The first check runs 100 ms later rather than at once, giving the first layout pass time
        // to finish.
        uiHandler.postDelayed(selectRunnable, 100);
    }

    /**
     * Callbacks to the owner: the first two are relayed from the EmoticonView, the last two from
     * the local and share-gallery buttons.
     */
    public interface ItemSelectListener {
        void onEmojiSelected(String key);
        void onStickerSelected(String categoryName, String stickerName);
        void onLocalPicSelect();
        void onShareGallerySelect();
    }

}
