/*
 * Maps isVirtual to type 2 (true) or 3 (false). Both are at least 2, so the header's all-comments
 * link shows and opens the virtual or real person comment page to match.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;

/**
 * 人物条目中的一条短评：类型为虚拟人物（2）或现实人物（3），标题处另有全部评论入口。
 */
public class FigureCommentProvider extends AnimCommentProvider {

    public FigureCommentProvider(Activity context, String id, boolean isVirtual) {
        super(context, id, isVirtual ? 2 : 3);
    }
}
