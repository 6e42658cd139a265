/*
 * Reports zero rows, so getView is never asked for a row. Its role is to be set on a ListView
 * whose whole content sits in header views.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * OtherPageActivity的列表：整页内容都在列表头里，列表本身没有行，有了adapter列表头才显示
 */
public class MypageAdapter extends BaseAdapter {

    public MypageAdapter(Context context) {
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
