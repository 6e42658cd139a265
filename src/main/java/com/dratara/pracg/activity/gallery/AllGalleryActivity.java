/*
 * Hosts the gallery home: four tabs (today, this month, featured, all) backed by fragment
 * instances held in fields, plus a search button. It registers on the EventBus in onCreate and
 * unregisters in onDestroy. Album delete events remove the id from all four fragments, while info
 * and picture-count change events refetch the album with its user and push the fresh object into
 * all four. The adapter's instantiateItem overwrites the fields with whatever fragment the
 * FragmentManager actually returns, so events reach the fragments that are on screen.
 */
package com.dratara.pracg.activity.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.event.AlbumDeleteEvent;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.Entity.event.AlbumPicCountChangeEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.BaseActivity;
import com.dratara.pracg.fragment.gallery.AllGalleryFragment;
import com.dratara.pracg.fragment.gallery.FreaturedGalleryFragment;
import com.dratara.pracg.fragment.gallery.ToMonthGalleryFragment;
import com.dratara.pracg.fragment.gallery.TodayGalleryFragment;

import de.greenrobot.event.EventBus;

/**
 * 图集首页：今日、本月、精选、全部四个标签页，右上角进入图集搜索。
 * 相册在别处删除或修改后，四个列表里的这一项跟着删除或更新。
 */
public class AllGalleryActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;

    /**
     * These are default instances only; instantiateItem replaces them whenever the FragmentManager
     * hands back fragments it already holds, for example after the activity is recreated.
     */
    private TodayGalleryFragment mTodayFragment = new TodayGalleryFragment();
    private ToMonthGalleryFragment mToMonthFragment = new ToMonthGalleryFragment();
    private FreaturedGalleryFragment mFreaturedFragment = new FreaturedGalleryFragment();
    private AllGalleryFragment mAllFragment = new AllGalleryFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_gallery);
        ButterKnife.bind(this);
        // 四页的视图都保留，事件到来时每页的adapter都已建好
        mViewpager.setOffscreenPageLimit(3);
        mViewpager.setAdapter(new Adapter(getSupportFragmentManager()));
        mTablayout.setupWithViewPager(mViewpager);
        // Registration comes after the pager and adapter are in place and is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @OnClick({R.id.iv_back, R.id.iv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(this, SearchGalleryActivity.class));
                break;
        }
    }

    /**
     * EventBus picks among these public onEvent methods by parameter type, and each of the four
     * fragments receives the same id.
     */
    public void onEvent(AlbumDeleteEvent event) {
        mTodayFragment.delete(event.id);
        mToMonthFragment.delete(event.id);
        mFreaturedFragment.delete(event.id);
        mAllFragment.delete(event.id);
    }

    /**
     * Both change events take the same refetch path; only the event field that holds the album id
     * differs.
     */
    public void onEvent(AlbumInfoChangeEvent event) {
        update(event.albumId);
    }

    public void onEvent(AlbumPicCountChangeEvent event) {
        update(event.id);
    }

    /**
     * 连同user重新取回相册，替换各列表中的旧对象
     */
    private void update(String albumId) {
        // Fetching with the "user" key asks the server to include the object in the album's user
        // field in the same request.
        AVObject.createWithoutData("CircleAlbumClass", albumId).fetchInBackground("user", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // On an error or an empty result nothing is touched, so the lists keep their old
                // object.
                if (e == null && avObject != null) {
                    mTodayFragment.update(avObject);
                    mToMonthFragment.update(avObject);
                    mFreaturedFragment.update(avObject);
                    mAllFragment.update(avObject);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class Adapter extends FragmentPagerAdapter {
        String[] titles = new String[]{"今日", "本月", "精选", "全部"};

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mTodayFragment;
                case 1:
                    return mToMonthFragment;
                case 2:
                    return mFreaturedFragment;
                default:
                    // Position 3 and any higher index land here; getCount limits positions to 0
                    // through 3.
                    return mAllFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment already held by the FragmentManager instead of the one
            // from getItem, so storing it keeps the fields pointing at the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    mTodayFragment = (TodayGalleryFragment) fragment;
                    break;
                case 1:
                    mToMonthFragment = (ToMonthGalleryFragment) fragment;
                    break;
                case 2:
                    mFreaturedFragment = (FreaturedGalleryFragment) fragment;
                    break;
                default:
                    mAllFragment = (AllGalleryFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The tab count comes from titles, so titles and the getItem cases must stay in step.
            return titles.length;
        }
    }
}
