/*
 * Hosts four MoreCircleFragment pages in a ViewPager with a TabLayout tab bar. onCreate binds
 * views, creates the fragment list and fills it, then hands it to the pager adapter and wires the
 * two header icons. The list must be filled before initData, because the adapter receives it
 * there. Back closes the screen, while search opens MainSearchActivity and also closes this one.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.R;
import com.dratara.pracg.adapter.HotHomePageAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.MoreCircleFragment.MoreCircleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门主界面
 */
public class MoreCircleActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back_hot)
    ImageView ivBackHot;
    @BindView(R.id.tpi_home_page)
    TabLayout mIndicator;      //tab选项卡栏
    @BindView(R.id.iv_search_hot)
    ImageView ivSearchHot;
    @BindView(R.id.vp_hot_home_page)
    ViewPager vpHotHomePage;
    @BindView(R.id.activity_main)
    LinearLayout activityMain;
    /**
     * Shared by createFragment and the pager adapter; its order is the page and tab order.
     */
    private List<LazyFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_home_page);
        ButterKnife.bind(this);
        // Must exist before createFragment adds to it and before initData passes it to the
        // adapter.
        fragments = new ArrayList<>();
        createFragment();
        initData();
        setAllListener();
    }

    private void setAllListener() {
        ivBackHot.setOnClickListener(this);
        ivSearchHot.setOnClickListener(this);
    }

    private void initData() {
        vpHotHomePage.setAdapter(new HotHomePageAdapter(getSupportFragmentManager(), fragments));
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not rebuild
        // fragments.
        vpHotHomePage.setOffscreenPageLimit(4);
        // Builds the tabs from the pager's adapter and keeps tab selection and paging in step.
        mIndicator.setupWithViewPager(vpHotHomePage);
    }

    /**
     * 创建四个MoreCircleFragment，type 依次为 0 到 3
     */
    private void createFragment() {
        MoreCircleFragment moreCircleFragment0 = new MoreCircleFragment();
        // The type is set on the field before the fragment is attached, so each page's index in
        // the list equals its type.
        moreCircleFragment0.type = 0;

        MoreCircleFragment moreCircleFragment1 = new MoreCircleFragment();
        moreCircleFragment1.type = 1;

        MoreCircleFragment moreCircleFragment2 = new MoreCircleFragment();
        moreCircleFragment2.type = 2;

        MoreCircleFragment moreCircleFragment3 = new MoreCircleFragment();
        moreCircleFragment3.type = 3;

        fragments.add(moreCircleFragment0);
        fragments.add(moreCircleFragment1);
        fragments.add(moreCircleFragment2);
        fragments.add(moreCircleFragment3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_hot:
                finish();
                break;
            case R.id.iv_search_hot:
                startActivity(new Intent(MoreCircleActivity.this, MainSearchActivity.class));
                // Finishing after the launch means leaving the search screen does not come back
                // here.
                finish();
                break;
            default:
                break;
        }
    }
}
