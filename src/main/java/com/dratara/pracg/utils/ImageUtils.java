/*
 * Helpers for preparing an image: turn a Uri into a file path, decode the file downsampled so its
 * longest side is at most 1280 pixels, read the EXIF rotation and rotate the bitmap upright, and
 * encode it as JPEG at quality 80. GIF files are instead read as raw bytes so their frames are
 * kept. Every method is static and keeps no state, so the caller chooses the order.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取、压缩、旋转与编码
 */
public class ImageUtils {

    /**
     * 压缩后图片的最长边（像素）
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 由图片的Uri得到文件路径：file:// 或无scheme时直接取路径，content:// 从媒体库查询
     */
    public static String getStringPathFromURI(Context context, Uri uri) {
        // A Uri with no scheme or the file scheme already holds the path; any other Uri is looked
        // up through the content resolver.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is requested. A null cursor is reported as a null path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. A missing DATA column makes getColumnIndexOrThrow throw
            // IllegalArgumentException. The finally block closes the cursor in every case.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 按2的幂缩小取样，使最长边不超过 MAX_SIDE；无法解码时返回null
     */
    public static Bitmap compressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and does not allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: for 4000x3000, 4000/2 = 2000 is still over 1280, so sampleSize becomes 4, and
        // 4000/4 = 1000 gives about 1000x750. If the bounds pass fails, outWidth and outHeight are
        // -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Doubling from 1 keeps the sample size a power of two, which is what the decoder works
        // with.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 编码为质量80的JPEG
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas lose their transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * 原样读出GIF文件的字节，保留全部帧
     */
    public static byte[] gif2Bytes(String path) {
        File file = new File(path);
        // The array is sized from file.length(), which is 0 for a missing file. The
        // FileInputStream constructor then throws, and the exception is wrapped below.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than requested, so it loops until the array is full or
            // the stream ends. An early end leaves the remaining bytes zero.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers declare no checked exception.
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                // A failure to close is swallowed so it cannot replace the result or an earlier
                // exception.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取EXIF中的旋转角度：0、90、180或270
     */
    public static int getBitmapDegree(String path) {
        try {
            // Any other orientation value, including the mirrored ones, maps to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0, so the image is left unrotated.
            return 0;
        }
    }

    /**
     * Rotates clockwise by degree. createBitmap sizes the result to the rotated bounds, so 90 or
     * 270 swaps width and height, and filter true smooths the result. With degree 0, the source
     * bitmap itself may be returned.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
