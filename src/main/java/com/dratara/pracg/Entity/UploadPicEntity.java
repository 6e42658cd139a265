/*
 * Holds a byte array, a file name and an isGif flag that defaults to false; setBytes and getBytes
 * store and return the same array reference, so later changes to it show through.
 */
package com.dratara.pracg.Entity;

/**
 * 上传图片实体
 */
public class UploadPicEntity {
    private byte[] mBytes;
    private boolean isGif = false;
    private String fileName;

    public byte[] getBytes() {
        return mBytes;
    }

    public void setBytes(byte[] bytes) {
        this.mBytes = bytes;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
