/*
 * Loads all picture folders on a new background thread. It then hands the folder list and the
 * first folder's pictures to the attached view on the handler's thread.
 */
package com.dornevo.picselector.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.Entity.PicfolderInfo;
import com.dornevo.picselector.mvp.model.PicSelectModel;
import com.dornevo.picselector.mvp.view.PicSelectView;

import java.util.ArrayList;
import java.util.List;

public class PicSelectPresenter extends BasePresenter<PicSelectView> {
	private PicSelectModel mModel = new PicSelectModel();
	List<PicfolderInfo> allfolderinfos = new ArrayList<>();
	List<PicInfo> allpicinfos = new ArrayList<>();
	private static final int HANDLE_SUCCESS = 1;

	public void getPhoto(final Context context) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				allfolderinfos.clear();
				allpicinfos.clear();
				// The model's list replaces the cleared one. allpicinfos then gets a new list
				// holding the first folder's photos, or stays empty if there are no folders or
				// that folder's list is null.
				allfolderinfos = mModel.getAllPicFolder(context);
				allpicinfos = new ArrayList<>();
				if (allfolderinfos.size() > 0 && allfolderinfos.get(0).getPhotoList() != null)
					allpicinfos.addAll(allfolderinfos.get(0).getPhotoList());
				scanHandler.sendEmptyMessage(HANDLE_SUCCESS);
			}
		}.start();
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the presenter.
	 */
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLE_SUCCESS) {
				// The view may detach during the scan; the results are then dropped.
				if (isViewAttached()) {//判断是否存到
					getView().showAllPic(allfolderinfos, allpicinfos);
				}
			}
		}
	};
}
