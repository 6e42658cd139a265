/*
 * Reports zero rows, so getView is never asked for a row. Its role is to be set on a ListView
 * whose whole content, the search history, sits in header views.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * MainSearchActivity的热搜列表：内容是列表头里的搜索历史，列表本身没有行，有了adapter列表头才显示
 */
public class SearchListAdapter extends BaseAdapter {

    public SearchListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
