package com.dratara.pracg.views.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the picker's zoomable image view.
 */
public class PhotoView extends com.dornevo.picselector.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
