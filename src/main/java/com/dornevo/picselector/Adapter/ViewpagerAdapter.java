/*
 * Pages through the given pictures with one zoomable PhotoView per page, loading each path with
 * the image loader configured in PicSelector. Each page view is tagged with its position when it
 * is created. getItemPosition compares that tag with the pager's current item, so a data-set
 * change rebuilds only the page on screen.
 */
package com.dornevo.picselector.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.photoview.PhotoView;

import java.util.List;

public class ViewpagerAdapter extends PagerAdapter {
	private  List<PicInfo> mPicInfos;
	private Context mContext;
	ViewPager viewPager;
	int curPosition;
	public ViewpagerAdapter(Context c,  List<PicInfo> picInfos, int curPosition, ViewPager viewPager) {
		this.mPicInfos = picInfos;
		this.mContext = c;
		this.viewPager = viewPager;
		this.curPosition = curPosition;
	}
	@Override
	public int getCount()
	{
		Log.d("preview","size "+mPicInfos.size());
		return mPicInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page object is the view itself, so the objects are compared by identity.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object)
	{
		View view = (View) object;
		int currentPage = viewPager.getCurrentItem();
		// The tag set in instantiateItem is an Integer, so the cast holds for views this adapter
		// created.
		if (currentPage == (Integer) view.getTag())
		{
			return POSITION_NONE;
		} else
		{
			return POSITION_UNCHANGED;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		PhotoView mPhotoView = new PhotoView(mContext);
		mPhotoView.setTag(position);
		String path = mPicInfos.get(position).getPhotoPath();
		PicSelector.getLoadConfig().getImageLoader().displayImage(container.getContext(),path,mPhotoView);
		// The view is added to the container before it is returned, because destroyItem removes it
		// from that same container.
		container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return mPhotoView;
	}
}
