/*
 * Saves, deletes and loads the text tags a user places on a circle album picture, stored as
 * CircleAlbumPicInsert rows. save writes each tag with a blocking save on an RxJava IO thread and
 * reports one combined result on the main thread. deleteTagFromServer and loadExistentTag use the
 * SDK's background calls instead. Rows are tied to the picture through the album_pic pointer and
 * to the user through author, and loadExistentTag matches on both.
 */
package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.mvp.v.EditTagView;

import java.util.Arrays;
import java.util.List;

import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.views.TagViewGroup;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditTagPresenter extends BasePresenter<EditTagView> {

    public void save(final List<TagGroupModel> list, final String id) {

        // Observable.from emits the tags in list order; an empty list completes at once and
        // reports success.
        Observable.from(list)
                .map(new Func1<TagGroupModel, AVObject>() {
                    @Override
                    public AVObject call(TagGroupModel model) {
                        // Each model becomes a new row, so calling save again with the same tags
                        // writes new rows again.
                        AVObject avObject = new AVObject("CircleAlbumPicInsert");
                        avObject.put("content", model.getMessage());
                        avObject.put("author", AVUser.getCurrentUser());
                        avObject.put("album_pic", AVObject.createWithoutData("CircleAlbumPic", id));
                        avObject.put("precent_x", model.getPercentX());
                        avObject.put("precent_y", model.getPercentY());
                        avObject.put("textSize", model.getTextSize());
                        avObject.put("underline", model.isUnderLine());
                        avObject.put("bold", model.isBold());
                        avObject.put("italic", model.isItalic());
                        avObject.put("padding_left", model.getPadding_l());
                        avObject.put("padding_right", model.getPadding_r());
                        avObject.put("padding_top", model.getPadding_t());
                        avObject.put("padding_bottom", model.getPadding_b());
                        avObject.put("dir",model.getDirection());
                        // save() blocks, which is why the chain subscribes on Schedulers.io(); a
                        // failed save becomes null instead of an error, so the remaining tags are
                        // still tried.
                        try {
                            avObject.save();
                        } catch (AVException e) {
                            e.printStackTrace();
                            avObject=null;
                        }
                        return avObject;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AVObject>() {
                    // Set by any null item. Rows saved before or after a failure stay on the
                    // server, and the view gets a single failure.
                    private boolean failed;

                    @Override
                    public void onCompleted() {
                        if (isViewAttached()) {
                            if (failed) {
                                getView().onSaveFailed();
                            } else {
                                getView().onSaveSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            getView().onSaveFailed();
                        }
                    }

                    @Override
                    public void onNext(AVObject avObject) {
                        if (avObject == null) {
                            failed = true;
                        }
                    }
                });
    }

    public void deleteTagFromServer(TagGroupModel model, final TagViewGroup group) {
        AVObject avObject = AVObject.createWithoutData("CircleAlbumPicInsert", model.getObjectId());
        avObject.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                // Only success is reported; on error the view is not told.
                if (e == null) {
                    if (isViewAttached()) {
                        getView().deleteSuccess(group);
                    }
                }
            }
        });
    }

    public void loadExistentTag(String id) {
        AVQuery<AVObject>a1=new AVQuery<AVObject>("CircleAlbumPicInsert");
        a1.whereEqualTo("album_pic", AVObject.createWithoutData("CircleAlbumPic",id));
        AVQuery<AVObject> a2=new AVQuery<AVObject>("CircleAlbumPicInsert");
        a2.whereEqualTo("author", AVUser.getCurrentUser());
        AVQuery<AVObject> avQuery = AVQuery.and(Arrays.asList(a1, a2));
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Errors and a null list are ignored; an empty list is still passed to the view.
                if(e==null&&list!=null){
                    if(isViewAttached()){
                        getView().setExistentTag(list);
                    }
                }
            }
        });
    }
}
