/*
 * Shows a user's topics in two tabs, collected and published, paged by a ViewPager that is tied to
 * a TabLayout. The target user's id arrives through start as the "objID" extra and is stored
 * before init runs. init gives each fragment this activity through its mActivity field, sets up
 * the pager, and picks the title by comparing objID with the logged-in user, if any.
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
import com.dratara.pracg.fragment.MyTopicFragment.MyCollectTopicFragment;
import com.dratara.pracg.fragment.MyTopicFragment.MyPubulishTopicFragment;

import java.util.ArrayList;
import java.util.List;

public class MyTopicActivity extends BaseActivity {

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

    public String objID;

    public static void start(Context mContext, String objID) {
        Intent intent = new Intent(mContext, MyTopicActivity.class);
        intent.putExtra("objID", objID);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        ButterKnife.bind(this);
        // objID has to be read before init, which compares it with the current user.
        objID = getIntent().getStringExtra("objID");
        init();
    }

    private void init() {
        MyCollectTopicFragment fragment0 = new MyCollectTopicFragment();
        fragment0.mActivity = this;
        MyPubulishTopicFragment fragment1 = new MyPubulishTopicFragment();
        fragment1.mActivity = this;
        // List order fixes the tab order and must match the titles array in the adapter: collected
        // first, published second.
        List<LazyFragment> fragments = new ArrayList<>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        Adapte adapte = new Adapte(getSupportFragmentManager(), fragments);
        mViewpager.setAdapter(adapte);
        mTablayout.setupWithViewPager(mViewpager);
        // When no user is logged in, the check stops before reading an object id, and the title
        // falls back to "their topics".
        if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(objID)){
            mTvTitle.setText("我的话题");
        }else {
            mTvTitle.setText("TA的话题");
        }
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTopicActivity.this.finish();
            }
        });
    }

    /**
     * Static nested class, so it holds no reference to the activity; it only keeps the fragment
     * list it was given.
     */
    static class Adapte extends FragmentPagerAdapter {
        List<LazyFragment> fragments;
        String[] titles = new String[]{"关注的话题", "发表的话题"};

        public Adapte(FragmentManager fm, List<LazyFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, not the fragment list, so both must stay
            // the same size (two each here) or getItem would be asked for a missing position.
            return titles.length;
        }
    }
}
