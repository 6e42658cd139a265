/*
 * Receives the tag model that TagAddDialog builds when the user saves.
 */
package dornevo.tagview;

import dornevo.tagview.Model.TagGroupModel;

public interface OnTagCreateListener {
    void onTagGroupCreated(TagGroupModel model);
    void onCancel();
}
