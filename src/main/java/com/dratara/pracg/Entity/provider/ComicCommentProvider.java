/*
 * Fixes AnimCommentProvider's type at 1, so the editor receives type 1 and the all-comments link
 * (shown only for types 2 and above) stays hidden.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;

/**
 * 漫画条目中的一条短评，与动画相同，写短评时类型为漫画（1）。
 */
public class ComicCommentProvider extends AnimCommentProvider {

    public ComicCommentProvider(Activity context, String id) {
        super(context, id, 1);
    }
}
