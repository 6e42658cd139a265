/*
 * Adds nothing to FigureListAdapter: the constructor passes the context, item list and
 * descriptions to it unchanged.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 现实人物（WikiFigure）百科列表
 */
public class RealityListAdapter extends FigureListAdapter {

    public RealityListAdapter(Context context, List<AVObject> list, List<String> descData) {
        super(context, list, descData);
    }
}
