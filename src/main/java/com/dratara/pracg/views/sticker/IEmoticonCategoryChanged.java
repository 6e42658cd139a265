package com.dratara.pracg.views.sticker;

/**
 * Told by EmoticonView which category the pager shows after a page change.
 */
public interface IEmoticonCategoryChanged {
    void onCategoryChanged(int index);
}
