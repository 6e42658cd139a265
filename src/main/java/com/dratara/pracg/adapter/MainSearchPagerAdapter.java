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
 * MainSearchActivity的五个结果页，顺序同它加入的fragment：全部、动画、漫画、人物、圈子
 */
public class MainSearchPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds five titles matched by index, so getPageTitle only works for positions 0 to 4. The
     * fragment list must be added in the same order.
     */
    private static final String[] TITLES = {"全部", "动画", "漫画", "人物", "圈子"};
    private List<LazyFragment> fragments;

    public MainSearchPagerAdapter(FragmentManager fm, List<LazyFragment> fragments) {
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
