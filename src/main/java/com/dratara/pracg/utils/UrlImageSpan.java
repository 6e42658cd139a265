/*
 * ImageSpan that shows a bundled placeholder until Glide has fetched the image at a URL, then
 * swaps in the loaded bitmap scaled to the TextView's content width. getDrawable() starts the load
 * on its first call and keeps whichever drawable is current in mDrawable. getSize() and draw() ask
 * getDrawable() every time, so once the load callback replaces the drawable and sets the text
 * again, the next layout measures and paints the loaded image.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratara.pracg.R;

/**
 * 显示网络图片的ImageSpan：先显示占位图，图片加载完成后按TextView宽度缩放并刷新文字
 */
public class UrlImageSpan extends ImageSpan {

    private final String url;
    private final TextView textView;
    private Drawable mDrawable; //先是占位图，加载完成后是网络图片

    public UrlImageSpan(Context context, String url, TextView textView) {
        super(context, R.drawable.placeholder);
        this.url = url;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable() {
        // Only the first call starts a load; later calls return the cached drawable.
        if (mDrawable == null) {
            mDrawable = super.getDrawable();
            Glide.with(textView.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Drawable drawable = new BitmapDrawable(textView.getResources(), resource);
                    // Room for the image is the view width minus horizontal padding; before the
                    // view is laid out this is 0 or less, so the screen width is used instead.
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    if (maxWidth <= 0) {
                        maxWidth = textView.getResources().getDisplayMetrics().widthPixels;
                    }
                    int width = Math.min(resource.getWidth(), maxWidth);
                    // Height keeps the aspect ratio: an 800x600 bitmap in a 400 pixel content
                    // width becomes 400x300, and max(...,1) avoids a division by zero.
                    int height = resource.getHeight() * width / Math.max(resource.getWidth(), 1);
                    drawable.setBounds(0, 0, width, height);
                    mDrawable = drawable;
                    // Setting the same text again makes the TextView lay out its spans anew, so
                    // getSize picks up the new bounds.
                    textView.setText(textView.getText());
                }
            });
        }
        return mDrawable;
    }

    /**
     * DynamicDrawableSpan 缓存第一次取到的占位图，这里每次都取当前图片
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // The span rises from the baseline by its full height with nothing below it, so the
            // line grows to fit the image.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // The bottom of the image is aligned with the bottom of the line.
        canvas.translate(x, bottom - drawable.getBounds().bottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}
