package com.dornevo.picselector.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures, newest first; its cover is its newest picture.
 */
public class PicfolderInfo {
    private String folderName;
    private List<PicInfo> photoList = new ArrayList<>();

    public PicfolderInfo(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<PicInfo> getPhotoList() {
        return photoList;
    }

    public PicInfo getCoverPhoto() {
        return photoList.get(0);
    }
}
