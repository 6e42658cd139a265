/*
 * Callbacks telling the picker screen that a photo was picked or unpicked.
 */
package com.dornevo.picselector;

import com.dornevo.picselector.Entity.PicInfo;

public interface PicSelectedListener {
    void onSelected(PicInfo picInfo);
    void onCancelSelected(PicInfo picInfo);
}
