/*
 * A FollowAdapter with isOther fixed to true, so its rows never show the unfollow button.
 */
package com.dratara.pracg.adapter;

import android.content.Context;

/**
 * 粉丝列表：头像和用户名，点击打开该用户的主页；与关注列表相同，只是没有取消关注
 */
public class FollowerAdapter extends FollowAdapter {

    public FollowerAdapter(Context context) {
        super(context, true);
    }
}
