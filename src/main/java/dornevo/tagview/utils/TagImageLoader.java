/*
 * A lazily created singleton that forwards image loads to a pluggable TagLoader. setImageLoader
 * must be called before load or loadWithPath. Until then, each call only logs a message and leaves
 * the ImageView unchanged. The loader is stored in a static field, so one setImageLoader call
 * affects every caller of getInstance.
 */
package dornevo.tagview.utils;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

public class TagImageLoader {

    private static TagImageLoader mInstance;
    private static TagLoader       mLoader;

    private TagImageLoader(){};

    public static TagImageLoader getInstance(){
        if(mInstance==null){
            mInstance = new TagImageLoader();
        }
        return mInstance;
    }

    public void setImageLoader(TagLoader loader){
        mLoader = loader;
    }

    public void load(String url, ImageView imageView){
        if(mLoader==null){
            T.l("non image loader");
        }else {
            mLoader.load(url,imageView);
        }
    }
    public void loadWithPath(String url, ImageView imageView){
        if(mLoader==null){
            T.l("non image loader");
        }else {
            mLoader.loadwithPath(url,imageView);
        }
    }

    public void load(@DrawableRes int resId, ImageView imageView){
        if(mLoader==null){
            T.l("non image loader");
        }else{
            mLoader.load(resId,imageView);
        }
    }

    /**
     * Implementations do the actual loading for URLs, paths and drawable resource ids.
     */
    public interface TagLoader{
        void load(String url, ImageView imageView);
        void loadwithPath(String url, ImageView imageView);
        void load(@DrawableRes int resId, ImageView imageView);
    }

}
