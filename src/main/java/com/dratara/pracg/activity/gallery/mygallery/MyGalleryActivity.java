/*
 * Shows the galleries of the user whose id arrives in the "id" extra: a pager with two lazy
 * fragments, the user's own albums and the albums they collected, both reading the same id from
 * one shared arguments Bundle. The title becomes the own-gallery form when the logged-in user's
 * objectId equals the extra, and the other-user form otherwise.
 */
package com.dratara.pracg.activity.gallery.mygallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.BaseActivity;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.gallery.MyCollectGalleryFragment;
import com.dratara.pracg.fragment.gallery.MyGalleryFragment;

/**
 * extra "id"的用户的图集：他建的相册（新的在前）和他收藏的相册两个标签页
 */
public class MyGalleryActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, MyGalleryActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);
        ButterKnife.bind(this);

        String userid = getIntent().getStringExtra("id");
        Bundle args = new Bundle();
        // One Bundle instance is set on both fragments, so they read the same "id" key.
        args.putString("id", userid);
        // Order matters: index 0 is the albums tab and index 1 the collection tab, matching titles
        // in the adapter.
        LazyFragment[] fragments = new LazyFragment[]{new MyGalleryFragment(), new MyCollectGalleryFragment()};
        for (LazyFragment fragment : fragments) {
            fragment.setArguments(args);
        }
        mViewpager.setAdapter(new Adapter(getSupportFragmentManager(), fragments));
        mTablayout.setupWithViewPager(mViewpager);

        // No logged-in user, or a different id, falls through to the other-user title.
        if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(userid)) {
            mTvTitle.setText("我的图集");
        } else {
            mTvTitle.setText("TA的图集");
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    static class Adapter extends FragmentPagerAdapter {
        String[] titles = new String[]{"相册", "收藏"};
        LazyFragment[] fragments;

        Adapter(FragmentManager fm, LazyFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Counts from titles, so titles and the fragments array must be the same length, or
            // getItem would index past the array.
            return titles.length;
        }
    }
}
