/*
 * Adds no behaviour of its own: the constructor passes the context and result list unchanged to
 * WikiSearchAdapter, which builds every row.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 人物（WikiVirtualFigure和WikiFigure）搜索结果。getItem返回AVObject，页面按类名打开对应的人物页
 */
public class FigureSearchrListAdapter extends WikiSearchAdapter {

    public FigureSearchrListAdapter(Context context, List<AVObject> list) {
        super(context, list);
    }
}
