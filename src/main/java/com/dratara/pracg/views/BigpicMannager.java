/*
 * Shared holder of the picture list for the big-picture screen. Callers store a list with setData,
 * then show starts BigPicActivity at the chosen position, and that screen reads the list back
 * through getData rather than from the intent.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.activity.gallery.BigPicActivity;
import com.dratara.pracg.adapter.PicViewpageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 大图查看器
 */

public class BigpicMannager {
    private static BigpicMannager instance;
    public static BigpicMannager getInstance() {
        if (instance == null) {
            instance = new BigpicMannager();
        }
        return instance;
    }
    private List<AVObject> mAVObjects = new ArrayList<>();
    public BigpicMannager setData(List<AVObject> list) {
        mAVObjects.clear();
        // Copies the elements into the held list, so later changes to the caller's list do not
        // affect it.
        mAVObjects.addAll(list);
        return this;
    }

    private PicViewpageAdapter mPicViewpageAdapter;

    public void show(Context context, int curPostion) {
        Intent intent = new Intent(context, BigPicActivity.class);
        intent.putExtra("p", curPostion);
        context.startActivity(intent);
    }

    public List<AVObject> getData() {
        return mAVObjects;
    }
}
