/*
 * Holds the settings for one picture selection run: the activity, the image loader, the maximum
 * number of picks, the crop width and height, and the file a crop is written to. Values are
 * gathered on the nested Builder and fixed when build is called, which fills in a default for each
 * of these three left unset: the destination file, the crop width and the crop height. LoadConfig
 * itself only exposes getters.
 */
package com.dornevo.picselector;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadConfig {
    private int Xsize;
    private int Ysize;
    private File mDestFile;
    private int mCount;
    private Activity mContext;
    private ImageLoader mImageLoader;
    /**
     * Private, so instances come only from Builder.build.
     */
    private LoadConfig(Activity context,ImageLoader imageloader,int count,int x,int y,File file){
        mContext = context;
        Xsize = x;
        Ysize = y;
        mDestFile = file;
        mImageLoader = imageloader;
        mCount = count;
    }
    public int getXsize(){
        return Xsize;
    }
    public int getYsize(){
        return Ysize;
    }
    public File getDestFile(){
        return mDestFile;
    }
    public int getCount(){
        return mCount;
    }
    public Activity getContext(){
        return mContext;
    }
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
    public static class Builder{
        private File mDestFile;
        private int Xsize;
        private int Ysize;
        /**
         * One pick unless setMaxMutiSelectCount changes it.
         */
        private int mCount = 1;
        private Activity mContext;
        private ImageLoader mImageLoader;
        public Builder(Activity context){
            mContext = context;
        }
        /**
         * Returns nothing, unlike setImageLoader and setMaxMutiSelectCount, so it cannot sit in a
         * call chain.
         */
        public void setCropsize(int mXsize,int mYsize){
            Xsize = mXsize;
            Ysize = mYsize;
        }
        public void setDestFile(File file){
            mDestFile = file;
        }
        public Builder setImageLoader(ImageLoader imageLoader){
            mImageLoader = imageLoader;
            return this;
        }
        public Builder setMaxMutiSelectCount(int count){
            mCount = count;
            return this;
        }
        public LoadConfig build(){
            if (mDestFile == null) {
                // With no destination given, a fresh name is made under the app's external
                // Pictures directory: the current time as year through second in fourteen digits,
                // followed by crop.jpg.
                File filedir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                mDestFile = new File(filedir, date + "crop.jpg");
            }
            // A zero or negative size on either axis falls back to 480 pixels, so a builder with
            // no crop size set yields 480 by 480.
            if (Xsize<=0) {
                Xsize=480;
            }
            if (Ysize<=0) {
                Ysize=480;
            }
            LoadConfig loadConfig =new LoadConfig(mContext,mImageLoader,mCount,Xsize,Ysize,mDestFile);
            return loadConfig;
        }
    }
}
