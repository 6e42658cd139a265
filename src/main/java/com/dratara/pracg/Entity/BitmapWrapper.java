/*
 * Groups a Bitmap with its file path, suffix and rotation degree as public fields.
 */
package com.dratara.pracg.Entity;

import android.graphics.Bitmap;

/**
 * bitmap包装 含文件路径
 */
public class BitmapWrapper {
    public Bitmap bitmap;
    public String path;
    public String suffix;
    public int degree;//旋转角
}
