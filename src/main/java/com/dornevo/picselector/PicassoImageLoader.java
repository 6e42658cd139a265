/*
 * Implements ImageLoader with Picasso, loading local files by path without storing decoded bitmaps
 * in Picasso's memory cache. The sized overload crops to fill w by h. The other overload fits the
 * whole image within the screen's pixel size and keeps its aspect ratio.
 */
package com.dornevo.picselector;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView,int w,int h) {
        Picasso.with(context)
                .load(new File(path))
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .resize(w, h)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // centerInside scales so the whole image fits within the screen size; e.g. a 4000x3000
        // photo on a 1080x1920 screen becomes 1080x810.
        Picasso.with(context).load(new File(path)).memoryPolicy(MemoryPolicy.NO_STORE).centerInside().resize(width,height).into(imageView);
    }

}
