/*
 * Reuses WikiSearchAdapter's row views and, after the parent builds each row, sets a click handler
 * that opens the item through WikiObjects by its type.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 全部搜索结果：人物、动画、漫画和圈子混在一个列表里，点击一行按它的类名打开对应的页面
 */
public class WholeSearchrListAdapter extends WikiSearchAdapter {

    public WholeSearchrListAdapter(Context context, List<AVObject> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The listener is set after super returns. Because setOnClickListener replaces any earlier
        // listener on the same view, this one wins.
        view = super.getView(position, view, parent);
        final AVObject object = (AVObject) getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WikiObjects.open(mContext, object);
            }
        });
        return view;
    }
}
