/*
 * A subclass of AnimCharacterProvider that only passes "WikiBook" as the third constructor
 * argument and leaves all binding to the parent.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;

/**
 * 漫画条目中的主要角色或演职员，与动画相同，人物关系指向 WikiBook。
 */
public class ComicCharacterProvider extends AnimCharacterProvider {

    public ComicCharacterProvider(Activity context, String id) {
        super(context, id, "WikiBook");
    }
}
