/*
 * Receives a selection run's outcome with its request code: picked photos, or a failure message.
 */
package com.dornevo.picselector;

import com.dornevo.picselector.Entity.PicInfo;

import java.util.List;

public interface OnPicSelectedResult {
        public void onHanlderSuccess(int requestCode, List<PicInfo> result);
        public void onHanlderFailure(int requestCode, String errorMsg);
}
