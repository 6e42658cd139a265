/*
 * Callback for an edited tag model and its position, or for a cancel.
 */
package dornevo.tagview;

import dornevo.tagview.Model.TagGroupModel;

public interface OnTagEditListener {
    void onEditFinish(TagGroupModel model, int tagPosition);
    void onCancel();
}
