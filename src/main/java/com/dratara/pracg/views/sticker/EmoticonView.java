/*
 * Builds a flat list of pages once, in the constructor: each category's stickers are cut into
 * pages of eight, and each page records its category index and its first sticker index. The
 * adapter turns each record into a four-column GridView, and a click reports the category name and
 * sticker name to the listener. Page changes and showStickers both go through setCategory. It acts
 * only when the category differs, setting the indicator's tab count to that category's page count
 * and calling the category callback.
 */
package com.dratara.pracg.views.sticker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dratara.pracg.utils.sticker.StickerCategory;
import com.dratara.pracg.utils.sticker.StickerManager;
import com.dratara.pracg.views.ViewpagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the given ViewPager with the stickers of every category, category after category, in
 * pages of COLUMNS * ROWS. The indicator shows the pages of the current category.
 */
public class EmoticonView {
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    /**
     * 8 stickers per page.
     */
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    private Context mContext;
    private IEmoticonSelectedListener mListener;
    private ViewPager mViewPager;
    private ViewpagerIndicator mIndicator;
    private IEmoticonCategoryChanged mCategoryChanged;
    private List<StickerCategory> mCategories;
    /**
     * Per page: the index of its category, and the index of its first sticker.
     */
    private List<int[]> mPages = new ArrayList<>();
    /**
     * Starts at -1, so the first setCategory call always applies.
     */
    private int mCategoryIndex = -1;

    public EmoticonView(Context context, IEmoticonSelectedListener listener, ViewPager viewPager, ViewpagerIndicator indicator) {
        mContext = context;
        mListener = listener;
        mViewPager = viewPager;
        mIndicator = indicator;
        mCategories = StickerManager.getInstance().getCategories();
        for (int c = 0; c < mCategories.size(); c++) {
            int count = mCategories.get(c).getStickers().size();
            // Example: 19 stickers give pages starting at 0, 8 and 16; an empty category adds no
            // page.
            for (int start = 0; start < count; start += PAGE_SIZE) {
                mPages.add(new int[]{c, start});
            }
        }
        mViewPager.setAdapter(new StickerPagerAdapter());
        mIndicator.setViewPager(mViewPager);
        // ViewPager does not fire onPageSelected for the page shown at first, so mCategoryIndex
        // stays -1 until the page changes or showStickers is called.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCategory(mPages.get(position)[0]);
            }
        });
    }

    public void setCategoryChangCheckedCallback(IEmoticonCategoryChanged callback) {
        mCategoryChanged = callback;
    }

    /**
     * Moves the pager to the first page of the category.
     */
    public void showStickers(int categoryIndex) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i)[0] == categoryIndex) {
                // If the page changes, onPageSelected already calls setCategory and the call below
                // returns early; if the page stays the same, the call below makes the update.
                mViewPager.setCurrentItem(i, false);
                setCategory(categoryIndex);
                return;
            }
        }
    }

    private void setCategory(int index) {
        if (index == mCategoryIndex) {
            return;
        }
        mCategoryIndex = index;
        int count = mCategories.get(index).getStickers().size();
        // Rounds up: 19 stickers give (19 + 7) / 8 = 3 tabs.
        mIndicator.setTabCount((count + PAGE_SIZE - 1) / PAGE_SIZE);
        if (mCategoryChanged != null) {
            mCategoryChanged.onCategoryChanged(index);
        }
    }

    private class StickerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final StickerCategory category = mCategories.get(mPages.get(position)[0]);
            int start = mPages.get(position)[1];
            // Takes a subList of the category's own list; the last page can hold fewer than 8
            // stickers.
            final List<String> stickers = category.getStickers().subList(start, Math.min(start + PAGE_SIZE, category.getStickers().size()));
            GridView grid = new GridView(mContext);
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(new StickerAdapter(category.getName(), stickers));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the index within this page's grid, which matches the subList
                    // index; the listener gets the name as stored, before any .png is stripped.
                    mListener.onStickerSelected(category.getName(), stickers.get(position));
                }
            });
            container.addView(grid);
            // The grid itself is the key object that isViewFromObject compares against.
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class StickerAdapter extends BaseAdapter {
        private String mCategoryName;
        private List<String> mStickers;

        StickerAdapter(String categoryName, List<String> stickers) {
            mCategoryName = categoryName;
            mStickers = stickers;
        }

        @Override
        public int getCount() {
            return mStickers.size();
        }

        @Override
        public Object getItem(int position) {
            return mStickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always ImageViews made below, so the cast holds.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(mContext);
                // Every cell is 64dp tall and as wide as its grid column.
                int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Every ".png" in the name is removed before lookup; for example, "smile.png" is
            // looked up as "smile".
            String name = mStickers.get(position).replace(".png", "");
            iv.setImageBitmap(StickerManager.getInstance().getStickerBitmap(mCategoryName, name));
            return iv;
        }
    }
}
