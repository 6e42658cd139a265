/*
 * Configures MyWikiListAdapter to read each followed comic from the relation's book field and to
 * unfollow it through UserOperation.unFollowComic.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.dratara.pracg.utils.UserOperation;

/**
 * 用户追的漫画：WikiBook_UserRelation记录，漫画在book字段里
 */
public class MyComicListAdapter extends MyWikiListAdapter {

    public MyComicListAdapter(Context context, boolean isOther) {
        super(context, isOther, "book");
    }

    @Override
    void unfollow(String id, UserOperation.OnHandle onHandle) {
        UserOperation.unFollowComic(id, onHandle);
    }
}
