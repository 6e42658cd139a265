/*
 * Holds one lazily created, shared list of PhotoUpload items: setPhotoList replaces its contents,
 * addPhotoList appends to them, and startUpload has an empty body.
 */
package com.dratara.pracg.service.picupload;

import java.util.ArrayList;

public class PhotoUploadManager {
    private final ArrayList<PhotoUpload> allPhotoList = new ArrayList<>();
    private static PhotoUploadManager mInstance;

    private PhotoUploadManager() {
    }

    public static PhotoUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new PhotoUploadManager();
        }
        return mInstance;
    }

    public void setPhotoList(ArrayList<PhotoUpload> photoUploads) {
        // Clearing first makes this a replace; addAll copies element references, so later changes
        // to the caller's list don't reach this one.
        allPhotoList.clear();
        allPhotoList.addAll(photoUploads);
    }

    public void addPhotoList(ArrayList<PhotoUpload> photoUploads) {
        allPhotoList.addAll(photoUploads);
    }

    public void startUpload() {

    }

}
