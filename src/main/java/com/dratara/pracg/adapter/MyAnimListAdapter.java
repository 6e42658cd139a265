/*
 * Configures MyWikiListAdapter to read each followed anime from the relation's anime field and to
 * unfollow it through UserOperation.unFollowAnim.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

import com.dratara.pracg.utils.UserOperation;

/**
 * 用户追的动画：WikiAnime_UserRelation记录，动画在anime字段里
 */
public class MyAnimListAdapter extends MyWikiListAdapter {

    public MyAnimListAdapter(Context context, boolean isOther) {
        super(context, isOther, "anime");
    }

    @Override
    void unfollow(String id, UserOperation.OnHandle onHandle) {
        UserOperation.unFollowAnim(id, onHandle);
    }
}
