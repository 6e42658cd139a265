/*
 * Shows an album screen with two tabs. Each tab is an AlbumFragment for the same id and type read
 * from the launching intent, and they differ only in the isOffical argument: true for the first
 * tab, false for the second. The fragments are built once in init and handed to a
 * FragmentPagerAdapter, and setupWithViewPager makes the TabLayout take its labels from the
 * adapter's getPageTitle.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratara.pracg.R;
import com.dratara.pracg.fragment.AlbumFragment;
import com.dratara.pracg.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图册
 */
public class WikiAlbumActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    /**
     * Read from the "id" extra and passed to both album fragments; it is null if the extra is
     * absent.
     */
    private String id;
    private int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_album);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        // Read from the "p" extra (default 0) and passed to both fragments as their "type"
        // argument.
        p = getIntent().getIntExtra("p", 0);

        mTvTitle.setText("图册");
        List<BaseFragment> fragments = new ArrayList<>();
        AlbumFragment officialFragment = new AlbumFragment();
        Bundle officialBundle = new Bundle();
        officialBundle.putString("id", id);
        officialBundle.putBoolean("isOffical", true);
        officialBundle.putInt("type", p);
        officialFragment.setArguments(officialBundle);
        fragments.add(officialFragment);

        AlbumFragment originalFragment = new AlbumFragment();
        Bundle originalBundle = new Bundle();
        originalBundle.putString("id", id);
        originalBundle.putBoolean("isOffical", false);
        originalBundle.putInt("type", p);
        originalFragment.setArguments(originalBundle);
        fragments.add(originalFragment);

        // Both fragments share the same id and type; only isOffical tells them apart, and their
        // order in the list sets the tab order.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        mViewpager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page and labels each tab with
        // getPageTitle.
        mTablayout.setupWithViewPager(mViewpager);
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;
        /**
         * Labels are indexed by position, so their order must match the fragments list: index 0 is
         * the official album (isOffical true), index 1 the original album.
         */
        private String[] title = {"官方相册", "原创相册"};

        public PagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances. FragmentPagerAdapter calls getItem only when no
            // fragment for that position is already attached in the FragmentManager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the list of two fragments, which keeps getPageTitle's index
            // within the two-entry title array.
            return fragments.size();
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
