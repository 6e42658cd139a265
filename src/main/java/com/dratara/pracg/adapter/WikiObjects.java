/*
 * Reads display fields from wiki entries and circles that arrive as generic AVObjects, choosing by
 * class name and falling back field by field. It then loads covers and opens detail screens. name
 * and cover pick a value, and loadCover shows it. label and open map the same four wiki class
 * names, and every other class goes to the circle branch, so a new entry type needs a case in
 * both.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.WikiFigureActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.utils.T;

import java.util.Map;

/**
 * 百科条目（WikiAnime、WikiBook、WikiFigure、WikiVirtualFigure）和圈子在列表中共用的读取、加载和跳转
 */
final class WikiObjects {

    private WikiObjects() {
    }

    /**
     * 名称依次取 names.zh、name、names.jp、names.en，圈子取 name
     */
    static String name(AVObject object) {
        // Without a names map only the plain name field is tried, which is the path circles take.
        Map<String, Object> names = object.getMap("names");
        String name = names == null ? null : text(names.get("zh"));
        // Each later source is read only while T.e holds for the value chosen so far.
        if (T.e(name)) name = object.getString("name");
        if (T.e(name) && names != null) name = text(names.get("jp"));
        if (T.e(name) && names != null) name = text(names.get("en"));
        // Never null: when every source fails, the caller gets an empty string to set on a view.
        return name == null ? "" : name;
    }

    /**
     * 封面依次取 face.middle、face.large、face.small，圈子取 banner
     */
    static String cover(AVObject object) {
        if ("CircleGroup".equals(object.getClassName())) {
            return object.getString("banner");
        }
        Map<String, Object> face = object.getMap("face");
        // With no face map on a non-circle the result is null, and no other field is tried.
        if (face == null) return null;
        String url = text(face.get("middle"));
        if (T.e(url)) url = text(face.get("large"));
        if (T.e(url)) url = text(face.get("small"));
        return url;
    }

    /**
     * 无图模式或没有地址时显示占位图
     */
    static void loadCover(Context context, String url, ImageView imageView, int width, int height) {
        if (T.e(url) || App.isNoPicMode()) {
            // No-picture mode never touches the network; the same drawable also serves as the
            // placeholder and error image below.
            imageView.setImageResource(R.drawable.placeholder_shu);
        } else {
            Picasso.with(context).load(url).resize(width, height).centerCrop()
                    .placeholder(R.drawable.placeholder_shu).error(R.drawable.placeholder_shu).into(imageView);
        }
    }

    static String label(AVObject object) {
        switch (object.getClassName()) {
            case "WikiAnime":
                return "动画";
            case "WikiBook":
                return "漫画";
            case "WikiFigure":
                return "现实人物";
            case "WikiVirtualFigure":
                return "虚拟人物";
            default:
                // Any class name outside the four wiki classes counts as a circle.
                return "圈子";
        }
    }

    /**
     * 按条目的类名打开对应的页面
     */
    static void open(Context context, AVObject object) {
        String id = object.getObjectId();
        switch (object.getClassName()) {
            case "WikiAnime":
                AnimWikiActivity.start(context, id);
                break;
            case "WikiBook":
                ComicWikiActivity.start(context, id);
                break;
            case "WikiFigure":
                WikiFigureActivity.start(context, id);
                break;
            case "WikiVirtualFigure":
                WikiVirtualFigureActivity.start(context, id);
                break;
            default:
                CircleDetailsActivity.start(context, id);
                break;
        }
    }

    private static String text(Object value) {
        // Map values may be non-strings; toString turns them into text, while null stays null for
        // the fallback checks.
        return value == null ? null : value.toString();
    }
}
