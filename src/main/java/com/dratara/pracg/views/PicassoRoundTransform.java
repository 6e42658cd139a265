/*
 * Picasso Transformation that paints the source bitmap into a same-sized ARGB_8888 bitmap through
 * a clamped BitmapShader, limited to a rounded rectangle inset by margin on every side, so pixels
 * outside it stay transparent.
 */
package com.dratara.pracg.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆角变换：radius 为圆角半径（像素），margin 为四周留白（像素）。
 */
public class PicassoRoundTransform implements Transformation {

    private final int radius;
    private final int margin;

    public PicassoRoundTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
        // Picasso expects the input to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // The cache key includes both values, so results for different radius or margin are cached
        // apart.
        return "round(radius=" + radius + ", margin=" + margin + ")";
    }
}
