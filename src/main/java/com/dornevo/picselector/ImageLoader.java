/*
 * Contract for drawing an image from a path into an ImageView, optionally at a set width and
 * height.
 */
package com.dornevo.picselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader{
    void displayImage(Context context, String path, ImageView imageView);

    void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
