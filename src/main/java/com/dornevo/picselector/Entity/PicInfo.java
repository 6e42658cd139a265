package com.dornevo.picselector.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture on the device. Two PicInfo are equal when they name the same file, so a picture
 * is found in the selected list whichever folder list it came from.
 */
public class PicInfo implements Parcelable {
    private String photoPath;
    private int width;
    private int height;
    /**
     * 原图: upload the file as it is instead of compressing it.
     */
    private boolean origin;

    public PicInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    protected PicInfo(Parcel in) {
        photoPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        origin = in.readByte() != 0;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PicInfo && photoPath != null && photoPath.equals(((PicInfo) o).photoPath);
    }

    @Override
    public int hashCode() {
        return photoPath == null ? 0 : photoPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (origin ? 1 : 0));
    }

    public static final Creator<PicInfo> CREATOR = new Creator<PicInfo>() {
        @Override
        public PicInfo createFromParcel(Parcel in) {
            return new PicInfo(in);
        }

        @Override
        public PicInfo[] newArray(int size) {
            return new PicInfo[size];
        }
    };
}
