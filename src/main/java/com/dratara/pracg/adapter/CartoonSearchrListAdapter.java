/*
 * Reuses the wiki search row layout and binding from WikiSearchAdapter and only changes getItem,
 * which hands out the row object's objectId instead of the object.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 动画（WikiAnime）搜索结果。getItem返回条目的objectId，由页面打开AnimWikiActivity
 */
public class CartoonSearchrListAdapter extends WikiSearchAdapter {

    public CartoonSearchrListAdapter(Context context, List<AVObject> list) {
        super(context, list);
    }

    @Override
    public Object getItem(int position) {
        return ((AVObject) super.getItem(position)).getObjectId();
    }
}
