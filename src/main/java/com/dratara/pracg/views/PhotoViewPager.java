package com.dratara.pracg.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the picker's ViewPager of zoomable pages.
 */
public class PhotoViewPager extends com.dornevo.picselector.PhotoViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
