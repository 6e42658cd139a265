/*
 * Reuses the wiki search row layout and binding from WikiSearchAdapter and only changes getItem,
 * which returns the row object's objectId in place of the object.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 漫画（WikiBook）搜索结果。getItem返回条目的objectId，由页面打开ComicWikiActivity
 */
public class ComicSearchrListAdapter extends WikiSearchAdapter {

    public ComicSearchrListAdapter(Context context, List<AVObject> list) {
        super(context, list);
    }

    @Override
    public Object getItem(int position) {
        return ((AVObject) super.getItem(position)).getObjectId();
    }
}
