/*
 * Shows a user's circles in four tabs (animation, caricature, figure and other), paged by a
 * ViewPager that is tied to a TabLayout. The start helper passes the target user's id as the
 * "objID" extra. onCreate stores it in objID, binds the views and then runs init. init compares
 * that id with the logged-in user's id to pick the title, then builds the four fragments, gives
 * each one this activity, and hands them to the adapter in tab order.
 */
package com.dratara.pracg.activity.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.BaseActivity;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.MyCircleFragment.MyAnimationCircleFragment;
import com.dratara.pracg.fragment.MyCircleFragment.MyCaricatureCircleFragment;
import com.dratara.pracg.fragment.MyCircleFragment.MyElseCircleFragment;
import com.dratara.pracg.fragment.MyCircleFragment.MyFigureCircleFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCircleActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_leftbtn)
    TextView mTvLeftbtn;
    @BindView(R.id.tv_rightbtn)
    TextView mTvRightbtn;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    public String objID;//记录该页面查看的是用户或其他用户

    public static void start(Context mContext, String objID) {
        Intent intent = new Intent(mContext, MyCircleActivity.class);
        intent.putExtra("objID", objID);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        // objID must be set before init runs, because init reads it straight away to choose the
        // title.
        objID = getIntent().getStringExtra("objID");
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // If the viewed id matches the logged-in user, the title reads as "my circles"; otherwise
        // it reads as "their circles".
        final String objectId = AVUser.getCurrentUser().getObjectId();
        if (objID.equals(objectId)) {
            mTvTitle.setText("我的圈子");
        } else {
            mTvTitle.setText("TA的圈子");
        }
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCircleActivity.this.finish();
            }
        });

        // Each fragment is handed this activity through its public activity field before it goes
        // into the list. The list order fixes the tab order and must match the adapter's title
        // array.
        List<LazyFragment> fragments = new ArrayList<>();
        MyAnimationCircleFragment frag1 = new MyAnimationCircleFragment();
        frag1.activity = this;
        MyCaricatureCircleFragment frag2 = new MyCaricatureCircleFragment();
        frag2.activity = this;
        MyFigureCircleFragment frag3 = new MyFigureCircleFragment();
        frag3.activity = this;
        MyElseCircleFragment frag4 = new MyElseCircleFragment();
        frag4.activity = this;
        fragments.add(frag1);
        fragments.add(frag2);
        fragments.add(frag3);
        fragments.add(frag4);
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        mViewpager.setAdapter(pagerAdapter);
        mTablayout.setupWithViewPager(mViewpager);
        // Four or more pages around the current one stay alive. With only four pages, swiping
        // never destroys a tab, so each fragment keeps its state.
        mViewpager.setOffscreenPageLimit(4);
    }

    /**
     * Serves pre-built fragment instances. The title array is indexed by the same position as the
     * fragment list, so both must keep the same length and order.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<LazyFragment> fragments;
        private String[] title = new String[]{"动画圈子", "漫画圈子", "人物圈子", "其他圈子"};

        public PagerAdapter(FragmentManager fm, List<LazyFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in init rather than creating a new one, so the activity
            // field set there stays in place.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
