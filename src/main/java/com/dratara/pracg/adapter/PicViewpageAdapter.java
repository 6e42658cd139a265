/*
 * Pages through a set of pictures in a ViewPager, one zoomable PhotoView per page. Each page
 * parses its AVObject's string form with Gson into a GalleryAlbumPicEntity and lets Picasso load
 * that entity's server URL into the view. Pages are tagged with their position, and
 * getItemPosition uses that tag so a data-set change rebuilds only the page currently shown.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.GalleryAlbumPicEntity;
import com.dratara.pracg.views.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PicViewpageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Filled by copying the elements from results, so later changes to the caller's list do not
     * alter the page count.
     */
    private List<AVObject> mUrls = new ArrayList<>();

    private ViewPager mViewPager;
    private int curPosition;

    public PicViewpageAdapter(Context context, List<AVObject> results, int position, ViewPager viewPager) {
        mUrls.addAll(results);
        mContext = context;
        mViewPager = viewPager;
        curPosition = position;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Relies on the position tag set in instantiateItem. For example, with page 2 showing, the
     * view tagged 2 returns POSITION_NONE and is destroyed and rebuilt on notifyDataSetChanged,
     * while the views tagged 1 and 3 stay.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int index = (int) view.getTag();
        int currentPage = mViewPager.getCurrentItem();
        return currentPage == index ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView mPhotoView = new PhotoView(mContext);
        mPhotoView.setTag(position);
        Gson gson = new Gson();
        // The object's toString() output must be JSON that Gson can map onto
        // GalleryAlbumPicEntity, with server data holding the picture URL.
        GalleryAlbumPicEntity entity = gson.fromJson(mUrls.get(position).toString(), GalleryAlbumPicEntity.class);
        String path = entity.getServerData().getUrl();
        Picasso.with(mContext).load(path).into(mPhotoView);
        // The view fills the container in both directions and is returned as the page key, which
        // isViewFromObject matches by identity.
        container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return mPhotoView;
    }

}
