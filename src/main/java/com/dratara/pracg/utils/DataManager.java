/*
 * Measures and clears the app's internal and external cache directories. getTotalCacheSize adds up
 * both trees recursively and formats the total in 1024-based units. clearAllCache empties both
 * trees but keeps the directories themselves. A missing directory counts as zero and is skipped.
 */
package com.dratara.pracg.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清理：应用的内部和外部缓存目录
 */
public class DataManager {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null, for example when external storage is unavailable;
        // getFolderSize then adds 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and that case adds 0 to the size.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的全部内容，保留目录本身
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * 例如 1234567 字节为 "1.18MB"
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1234567/1024 = 1205.63, which is still at least 1024, so it is divided again to
        // get 1.177 in MB, printed as 1.18MB.
        double value = size / 1024.0;
        int unit = 0;
        // The unit cap keeps very large values in TB rather than running past the array.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
