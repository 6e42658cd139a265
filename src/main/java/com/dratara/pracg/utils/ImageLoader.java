/*
 * Loads images into ImageViews with Picasso, mostly asking the image server for a resized copy by
 * appending an imageView query to the URL. When App.isNoPicMode() is on, the size-aware loaders
 * show a placeholder instead, and three of them set a click listener that fetches the real image
 * on tap.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.views.PicassoRoundTransform;

public class ImageLoader {
    private static String suffix ="?imageView/1/w/400/h/241/q/50/format/png";

    public static void load(Context context, String url, ImageView imageView){
        Picasso.with(context).load(url).centerCrop().into(imageView);
    }
    public static void load(final Context context, final String url, final int size, final ImageView imageView){
        // For size 200 the URL gets "?imageView/2/w/200/h/200/q/50/format/jpg", and Picasso also
        // resizes to 200 by 200 and center-crops.
        final String suoluetu ="?imageView/2/w/"+size+"/h/"+size+"/q/50/format/jpg";
        if (App.isNoPicMode()){
            Picasso.with(context).load(R.drawable.placeholder_circle).resize(size,size).centerCrop().into(imageView);
            // Replaces any click listener already on the view; the tap loads the sized image with
            // the same placeholder.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Picasso.with(context).load(url+suoluetu).resize(size,size).centerCrop().placeholder(R.drawable.placeholder_circle).into(imageView);
                }
            });
        }else {
            Picasso.with(context).load(url+suoluetu).resize(size,size).placeholder(R.drawable.placeholder_circle).centerCrop().into(imageView);
        }
    }

    public static void loadCommentPic(Context context ,String url ,int size,ImageView imageView){
        String suoluetu="";
        // The width-only suffix is added only for URLs containing the CDN host string; other URLs
        // load unchanged.
        if (url.contains("img-cdn.example")){
            suoluetu ="?imageView/2/w/"+size+"/q/50/format/jpg";
        }
        // URLs containing PrEmoticon get a fixed site prefix put in front before loading.
        if(url.contains("PrEmoticon")){
            url = "http://www.comic-site.example"+url;
        }
        // In no-picture mode this loader shows only the placeholder and sets no tap-to-load
        // listener.
        if (App.isNoPicMode()){
            Picasso.with(context).load(R.drawable.placeholder_circle)
            .into(imageView);
        }else {
            Picasso.with(context).load(url+suoluetu)
                    .placeholder(R.drawable.placeholder_circle)
                    .into(imageView);
        }
    }
    public static void load(Context context ,String url ,int size,ImageView imageView,int placHolder){

        String suoluetu="";
        if (url.contains("img-cdn.example")){
            suoluetu ="?imageView/2/w/"+size+"/q/50/format/jpg";
        }

        // Copied to a final local so the click listener below can capture it, since suoluetu
        // itself is reassigned.
        final String finalSuoluetu = suoluetu;
        if (App.isNoPicMode()){
            Picasso.with(context).load(placHolder).resize(size,size).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Picasso.with(context).load(url+ finalSuoluetu).resize(size,size).centerCrop().placeholder(placHolder).into(imageView);
                }
            });
        }else {
            Picasso.with(context).load(url+ finalSuoluetu).resize(size,size).placeholder(placHolder).centerCrop().into(imageView);
        }

    }

    /*
    * 带圆角加载
    * */
    public static void loadwithRoundConer(final Context context, final String url, final ImageView imageView,final int size) {
        // Same size suffix as the sized load; every request here also applies
        // PicassoRoundTransform(15, 0).
        final String suoluetu ="?imageView/2/w/"+size+"/h/"+size+"/q/50/format/jpg";
        if (App.isNoPicMode()){
            Picasso.with(context).load(R.drawable.placeholder_circle).resize(size,size).transform(new PicassoRoundTransform(15,0)).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Picasso.with(context).load(url+suoluetu).resize(size,size).transform(new PicassoRoundTransform(15,0)).centerCrop().placeholder(R.drawable.placeholder_circle).into(imageView);
                    // The URL is stored as the view's tag only after a tap-to-load, not on the
                    // normal path.
                    imageView.setTag(url);
                }
            });
        }else {
            Picasso.with(context).load(url+suoluetu).resize(size,size).transform(new PicassoRoundTransform(15,0)).placeholder(R.drawable.placeholder_circle).centerCrop().into(imageView);
        }

    }

}
