/*
 * Builds a sticker picker panel: one tab button per StickerManager category above a single lazily
 * created EmoticonView that drives the ViewPager and page indicator. Sticker and emoji choices are
 * relayed to one IEmoticonSelectedListener. Tabs are built and category 0 shown during
 * construction; show(listener) swaps the listener on each call but re-runs the initial selection
 * only the first time, tracked by loaded. Scrolling the strip to the selected tab waits for layout
 * through a one-shot layout-change listener instead of polling.
 */
package com.dratara.pracg.views.sticker;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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

public class StickerBottomView extends LinearLayout implements
        IEmoticonCategoryChanged {
    private ViewPager mViewPager;
    private LinearLayout tabView;
    private ViewpagerIndicator pageNumberLayout;
    /**
     * Stays null until a non-null value reaches setListener; each forward checks for null.
     */
    private IEmoticonSelectedListener listener;
    private HorizontalScrollView scrollView;
    /**
     * Main-looper handler, so the delayed scroll check runs on the UI thread.
     */
    private Handler uiHandler;

    // emoticon pager view
    private EmoticonView gifView;
    private int categoryIndex;
    private StickerManager mStickerManager;
    private boolean withSticker;
    /**
     * Set by the first show(listener) call so that later calls only update the listener.
     */
    private boolean loaded = false;

    /**
     * Tab ids are category indexes, so a click shows that category.
     */
    View.OnClickListener tabCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onEmoticonBtnChecked(v.getId());
        }

    };

    public StickerBottomView(Context context) {
        super(context);
        initView(context);
    }

    public StickerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.sticker_bottom_layout, this);
        mViewPager =(ViewPager) findViewById(R.id.viewpager);
        tabView = (LinearLayout) findViewById(R.id.emoj_tab_view);
        pageNumberLayout = (ViewpagerIndicator) findViewById(R.id.layout_scr_bottom);
        scrollView = (HorizontalScrollView) findViewById(R.id.emoj_tab_view_container);
        uiHandler = new Handler(context.getMainLooper());

        mStickerManager = StickerManager.getInstance();
        // Runs during construction, so a pager and a pending scroll exist before show is ever
        // called.
        loadStickers();
    }

    /**
     * The listener is set on every call; only the first call also re-selects category 0, which
     * repeats what construction already did.
     */
    public void show(IEmoticonSelectedListener listener) {
        setListener(listener);
        if(!loaded) {
            loaded = true;
            show();
        }
    }

    /**
     * Works with no listener, in which case selections are dropped by the forwarding null checks;
     * each call re-shows category 0 and queues another scroll check.
     */
    public void show() {
        if (listener == null) {
            Log.i("sticker", "show picker view when listener is null");
        }
        onEmoticonBtnChecked(0);
        setSelectedVisible(0); // init the scroll position
    }

    private void onEmoticonBtnChecked(int id) {
        updateTabButton(id);
        showEmotPager(id);
    }

    public void setListener(IEmoticonSelectedListener l) {
        // Null is logged and ignored, keeping the current listener.
        if (l != null) {
            this.listener = l;
        } else {
            Log.i("sticker", "listener is null");
        }
    }

    private void loadStickers() {
        T.l("loadStickers");
        // Cleared first so a repeat call does not double the tabs.
        tabView.removeAllViews();

        int i = 0;
        List<StickerCategory> categories = mStickerManager.getCategories();
        // Button ids follow list order, from 0 up to the category count minus one.
        for(StickerCategory category : categories) {
            CheckedImageButton emotBtn = addEmoticonTabBtn(i, tabCheckListener);
            setCheckedButtomImage(emotBtn, category);
            i++;
        }

        onEmoticonBtnChecked(0);
        setSelectedVisible(0); // init the scroll position
    }

    private void setCheckedButtomImage(CheckedImageButton btn, StickerCategory category) {

        // The same drawable pair is used for every category.
        btn.setCheckedImageId(R.drawable.ic_tag_faces_red_24dp);
        btn.setNormalImageId(R.drawable.ic_tag_faces_grey_500_24dp);
    }

		/*
     * 设置选项卡
	     */

    private CheckedImageButton addEmoticonTabBtn(int index,
                                                 OnClickListener listener) {
        CheckedImageButton emotBtn = new CheckedImageButton(getContext());
        emotBtn.setNormalBkResId(R.drawable.nim_sticker_button_background_normal_layer_list);
        emotBtn.setCheckedBkResId(R.drawable.nim_sticker_button_background_pressed_layer_list);

        emotBtn.setId(index);
        emotBtn.setOnClickListener(listener);
        emotBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        emotBtn.setPaddingValue(DpUtils.Dp2Px(getContext(), 7.0F));

        int emojiBtnWidth;
        int emojiBtnHeight;
        emojiBtnWidth = DpUtils.Dp2Px(getContext(), 50.0F);
        emojiBtnHeight = DpUtils.Dp2Px(getContext(), 44.0F);
        tabView.addView(emotBtn);

        // Params are read after addView because a fresh view has none until its parent supplies
        // defaults.
        ViewGroup.LayoutParams emojBtnLayoutParams = emotBtn.getLayoutParams();
        emojBtnLayoutParams.width = emojiBtnWidth;
        emojBtnLayoutParams.height = emojiBtnHeight;
        emotBtn.setLayoutParams(emojBtnLayoutParams);

        return emotBtn;
    }
    private void updateTabButton(int id) {
    }

    private void showEmotPager(int curentPager) {
        // Built once; the wrapper reads listener at selection time, so a listener set later still
        // gets events.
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
        // Remembers the category EmoticonView reports, ignoring a repeat of the current index.
        if (categoryIndex != index) {
            categoryIndex = index;
            updateTabButton(index);
        }
    }

    /**
     * Scrolls the strip just enough to show the right edge of tab index. With the tab ending at
     * 620 px in a 500 px wide view, left is 120; a tab that already fits leaves left at -1 and
     * nothing scrolls.
     */
    private void setSelectedVisible(final int index){
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                //判断是否加载完成
                if (scrollView.getChildAt(0).getWidth() == 0) {
                    // The tab strip is still unmeasured while its width is zero, so the check runs
                    // again after its next layout.
                    scrollView.getChildAt(0).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int l, int t, int r, int b,
                                                   int oldL, int oldT, int oldR, int oldB) {
                            // Removed before re-running so it fires once per wait; run() here is
                            // the enclosing Runnable's, which attaches a fresh listener if the
                            // width is still zero.
                            v.removeOnLayoutChangeListener(this);
                            run();
                        }
                    });
                    return;
                }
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
        // The first check is delayed 100 ms, and each call posts its own task.
        uiHandler.postDelayed(runnable, 100);
    }

}
