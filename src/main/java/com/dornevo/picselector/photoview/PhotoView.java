package com.dornevo.picselector.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable picture view: the served PhotoView, where a tap on the picture counts as a click.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                performClick();
            }
        });
    }

    /**
     * Small pictures such as stickers keep their own size instead of being scaled up.
     */
    public void setSingleChatImageMode() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
