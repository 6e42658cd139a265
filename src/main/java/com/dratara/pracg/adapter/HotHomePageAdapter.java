/*
 * Feeds a ViewPager the given fragments in list order and names each page from a fixed title table
 * by index.
 */
package com.dratara.pracg.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dratara.pracg.fragment.LazyFragment;

import java.util.List;

/**
 * MoreCircleActivity的四个圈子分类页，第i页是type为i的MoreCircleFragment
 */
public class HotHomePageAdapter extends FragmentPagerAdapter {

    /**
     * Holds four titles matched by index, so getPageTitle only works for positions 0 to 3. The
     * fragment list should therefore have four entries.
     */
    private static final String[] TITLES = {"动画", "漫画", "人物", "其他"};
    private List<LazyFragment> fragments;

    public HotHomePageAdapter(FragmentManager fm, List<LazyFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
