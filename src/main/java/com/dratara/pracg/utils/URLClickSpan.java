/*
 * Draws a link span in the url color with no underline and, on tap, opens a matching in-app screen
 * for known community page addresses, falling back to a web view. The id is cut from the address
 * at a fixed offset, and a profile link also checks whether it points at the logged-in user.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;

public class URLClickSpan extends ClickableSpan {

    private String url;
    private Context mContext;

    public URLClickSpan(Context context, String url) {
        mContext = context;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (url.contains("http://www.community.example/web/ArticleDetails.aspx?id=")) {
            // Takes exactly the 24 characters after "aspx?id=", which is 8 characters long, so the
            // address must carry at least that many after the marker or substring throws; any
            // extra query text is dropped.
            String id = url.substring(url.indexOf("aspx?id=") + 8, url.indexOf("aspx?id=") + 32);
            CircleArticleActivity2017.start(mContext, id, false);
        } else if (url.contains("http://www.community.example/web/BookEntry.aspx?id=")) {
            String id = url.substring(url.indexOf("aspx?id=") + 8, url.indexOf("aspx?id=") + 32);
            ComicWikiActivity.start(mContext, id);
        } else if (url.contains("http://www.community.example/web/CartoonEntry.aspx?id=")) {
            String id = url.substring(url.indexOf("aspx?id=") + 8, url.indexOf("aspx?id=") + 32);
            AnimWikiActivity.start(mContext, id);
        } else if (url.contains("http://www.community.example/web/AlbumTwo.aspx?id=")) {
            String id = url.substring(url.indexOf("aspx?id=") + 8, url.indexOf("aspx?id=") + 32);
            MyGalleryDetailActivity.start(mContext, id);
        } else if (url.contains("http://www.community.example/web/OtherPersonalCenter.aspx?id=")) {
            String id = url.substring(url.indexOf("aspx?id=") + 8, url.indexOf("aspx?id=") + 32);
            // The own page opens only when the id matches the current user's object id; with no
            // user logged in, or with a different id, the other-user page opens.
            if (AVUser.getCurrentUser() != null) {
                if (id.equals(AVUser.getCurrentUser().getObjectId())) {
                    mContext.startActivity(new Intent(mContext, MyPageActivity.class));
                } else {
                    OtherPageActivity.start(mContext, id);
                }
            } else {
                OtherPageActivity.start(mContext, id);
            }

        } else {
            // Drops anything before the first "http", so leading text is not passed to the web
            // view.
            WebviewActivity.start(mContext, url.substring(url.indexOf("http")));
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        //链接颜色
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.url));
        //无下划线
        ds.setUnderlineText(false);
    }

}
