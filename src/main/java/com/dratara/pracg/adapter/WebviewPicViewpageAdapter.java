/*
 * Pages through a list of image addresses. It builds a zoomable PhotoView for a page when the
 * pager asks and removes that view when the page is destroyed.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.views.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页中的大图：每页一个可缩放的PhotoView，按地址加载。起始页由页面自己setCurrentItem
 */
public class WebviewPicViewpageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The adapter's own list, filled once at construction. Later changes to the caller's list are
     * not seen, and getCount stays fixed.
     */
    private List<String> mUrls = new ArrayList<>();

    public WebviewPicViewpageAdapter(Context context, List<String> urls, int position, ViewPager viewPager) {
        mContext = context;
        mUrls.addAll(urls);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so an identity comparison
        // matches a page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        // A failed load shows the error drawable. The view is added to fill the whole pager page.
        Picasso.with(mContext).load(mUrls.get(position)).error(R.drawable.icon_error).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }
}
