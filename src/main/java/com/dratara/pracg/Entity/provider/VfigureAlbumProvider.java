/*
 * Album provider for person entries that reuses the work-entry album logic, choosing album type 2
 * when the hosting activity is a WikiVirtualFigureActivity and 3 for any other activity.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;

import com.dratara.pracg.activity.WikiVirtualFigureActivity;

/**
 * 人物条目中的相册，与作品条目相同，图册页类型为虚拟人物（2）或现实人物（3）。
 */
public class VfigureAlbumProvider extends AnimAlbumProvider {

    public VfigureAlbumProvider(Activity context, String id) {
        super(context, id, context instanceof WikiVirtualFigureActivity ? 2 : 3);
    }
}
