/*
 * Keeps the state of the comic album being read in one lazily created shared instance: an ordered
 * list of ComicAlbumEntity pages plus album id, name and author fields, a picture count and a tag
 * flag. Pages are added with addData and read by position, and reset returns the album to an empty
 * start.
 */
package com.dratara.pracg.utils;

import com.dratara.pracg.Entity.ComicAlbumEntity;

import java.util.ArrayList;
import java.util.List;

public class ComicReadManager {
    private String curTagAuthor;
    /**
     * Starts empty rather than null, so getDataCount and clearData work before any addData.
     */
    private List<ComicAlbumEntity> mDatas=new ArrayList<>();
    private String albumId;
    private static ComicReadManager mInstance;
    private String albumAuthor;
    private String albumName;
    private int allPicCount;
    private String albumAuthorName;
    private boolean canAddTag=false;

    private ComicReadManager() {
    }

    public String getAlbumAuthorName() {
        return albumAuthorName;
    }

    public void setAlbumAuthorName(String albumAuthorName) {
        this.albumAuthorName = albumAuthorName;
    }

    public int getAllPicCount() {
        return allPicCount;
    }

    public void setAllPicCount(int allPicCount) {
        this.allPicCount = allPicCount;
    }

    public boolean isCanAddTag() {
        return canAddTag;
    }

    public void setCanAddTag(boolean canAddTag) {
        this.canAddTag = canAddTag;
    }

    public String getAlbumAuthor() {
        return albumAuthor;
    }

    public void setAlbumAuthor(String albumAuthor) {
        this.albumAuthor = albumAuthor;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public static ComicReadManager getInstance() {
        if (mInstance==null){
            mInstance=new ComicReadManager();
        }
        return mInstance;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void addData(List<ComicAlbumEntity> datas) {
        mDatas.addAll(datas);
    }
    /**
     * Positions follow the order pages were added; an out-of-range position throws
     * IndexOutOfBoundsException, as it does in remove.
     */
    public ComicAlbumEntity getData(int position){
        return mDatas.get(position);
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the state every other user of
     * the instance sees.
     */
    public List<ComicAlbumEntity> getData() {
        return mDatas;
    }
    public String getCurTagAuthor() {
        return curTagAuthor;
    }

    public void setCurTagAuthor(String curTagAuthor) {
        this.curTagAuthor = curTagAuthor;
    }

    public int getDataCount() {
        return mDatas.size();
    }

    public void remove(int position) {
        mDatas.remove(position);
    }

    public void clearData() {
        mDatas.clear();
    }

    /**
     * Clears the pages and sets four string fields to empty strings, not null; allPicCount,
     * albumAuthorName and canAddTag keep their old values.
     */
    public void reset(){
        mDatas.clear();
        curTagAuthor="";
        albumName="";
        albumId="";
        albumAuthor="";
    }
}
