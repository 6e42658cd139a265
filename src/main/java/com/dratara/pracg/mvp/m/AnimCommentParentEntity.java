/*
 * Holds one WikiPosition, given at construction and replaceable through the setter; the value is
 * stored as passed, null included.
 */
package com.dratara.pracg.mvp.m;

/**
 * RecyclerView 父Item
 */

public class AnimCommentParentEntity  {

    public AnimCommentParentEntity(WikiPosition wikiPosition) {
        mWikiPosition = wikiPosition;
    }
    private WikiPosition mWikiPosition;

    public WikiPosition getWikiPosition() {
        return mWikiPosition;
    }

    public void setWikiPosition(WikiPosition wikiPosition) {
        mWikiPosition = wikiPosition;
    }
}
