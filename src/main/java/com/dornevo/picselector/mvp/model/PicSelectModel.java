/*
 * Queries MediaStore's external image table for file paths, newest modified first, and groups them
 * by parent directory. Each path becomes one PicInfo that is added to two lists: the all-pictures
 * folder and the folder of its own directory. Both lists therefore hold the same objects in the
 * same newest-first order.
 */
package com.dornevo.picselector.mvp.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.Entity.PicfolderInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore, newest first.
 */
public class PicSelectModel {

    /**
     * The first folder is "所有图片" with every picture; then one folder per parent directory,
     * in the order of each folder's newest picture. Empty when there is no picture.
     */
    public List<PicfolderInfo> getAllPicFolder(Context context) {
        List<PicfolderInfo> folders = new ArrayList<>();
        PicfolderInfo all = new PicfolderInfo("所有图片");
        // LinkedHashMap keeps directories in first-seen order. Because rows arrive newest first,
        // that is the order of each directory's newest picture.
        Map<String, PicfolderInfo> byDir = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Rows with no path are skipped. A PicInfo with a null path would never equal
                    // any other PicInfo, not even itself.
                    if (path == null) continue;
                    File dir = new File(path).getParentFile();
                    // A file with no parent is keyed and named "/".
                    String dirPath = dir == null ? "/" : dir.getAbsolutePath();
                    PicfolderInfo folder = byDir.get(dirPath);
                    if (folder == null) {
                        // The key is the full directory path, so two directories with the same
                        // last name stay separate folders; only their shown names repeat.
                        folder = new PicfolderInfo(dir == null ? "/" : dir.getName());
                        byDir.put(dirPath, folder);
                    }
                    PicInfo picInfo = new PicInfo(path);
                    folder.getPhotoList().add(picInfo);
                    all.getPhotoList().add(picInfo);
                }
            } finally {
                cursor.close();
            }
        }
        // With no picture the list stays empty instead of holding an empty all-pictures folder,
        // whose getCoverPhoto would throw.
        if (all.getPhotoList().size() > 0) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        return folders;
    }
}
