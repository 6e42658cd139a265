/*
 * Callbacks that give the screen its picture folders and picture lists.
 */
package com.dornevo.picselector.mvp.view;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.Entity.PicfolderInfo;

import java.util.List;

public interface PicSelectView {
	void showAllPic(List<PicfolderInfo> folderInfos,List<PicInfo> picInfos);

	void showPic(List<PicInfo> picInfos);

}
