/*
 * Callbacks for a tag editor: a deleted TagViewGroup, the existing tags as AVObject rows, and save
 * success or failure.
 */
package com.dratara.pracg.mvp.v;

import com.avos.avoscloud.AVObject;

import java.util.List;

import dornevo.tagview.views.TagViewGroup;

public interface EditTagView {
    void deleteSuccess(TagViewGroup tagViewGroup);

    void setExistentTag(List<AVObject> data);

    void onSaveSuccess();

    void onSaveFailed();

}
