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
 * MainActivity的五个标签页，顺序同它加入的fragment：圈子、动画、漫画、虚拟人物、现实人物
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds five titles matched by index, so getPageTitle only works for positions 0 to 4. The
     * fragments must be supplied in this order.
     */
    private static final String[] TITLES = {"圈子", "动画", "漫画", "虚拟人物", "现实人物"};
    private List<LazyFragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, List<LazyFragment> fragments) {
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
