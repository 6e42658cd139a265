/*
 * Uploads a batch of locally picked pictures into one album on the AVOS Cloud backend while a
 * modal progress dialog counts them off. A Builder collects the context, picture list, album id
 * and listener, and the constructor at once starts a background fetch of the album's stored
 * picture order. starUpload shows the dialog and runs an RxJava chain that handles each picture in
 * turn. For each one it rotates or compresses the picture to a file, saves it as an AVFile with
 * width and height metadata, then saves a CircleAlbumPic row pointing to that file and the album.
 * Results arrive on the main thread, where counts, ids and saved objects accumulate. On completion
 * updateSortList appends the new ids to the album order, may replace the default cover with the
 * first uploaded URL, and reports success.
 */
package com.dratara.pracg.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.dornevo.picselector.Entity.PicInfo;
import com.dratara.pracg.Entity.BitmapWrapper;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.ImageUtils;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * Holds per-run state that the Rx callbacks change: counters, uploaded ids and objects, and the
 * first URL. starUpload recreates only mUploadedIds, so successCount and uploadedList keep growing
 * if the same instance is started again.
 */
public class UploadDialog {
    private Context mContext;
    private ProgressDialog mDialog;
    private List<PicInfo> paths;
    private String album_class;
    /**
     * Timestamp shared by the pipeline stages for timing logs; each stage resets it, so every
     * logged duration covers one stage of one picture.
     */
    private long ts;

    private OnUploadSuccess mOnUploadSuccess;
    /**
     * Local copy of the album's pic_sort list, filled by the fetch in init and extended by
     * updateSortList.
     */
    private ArrayList<String> mSortedIds;
    /**
     * Object ids of pictures saved in the current run, in onNext order; updateSortList appends
     * exactly these to pic_sort.
     */
    private ArrayList<String> mUploadedIds;
    /**
     * Saved CircleAlbumPic objects handed to the listener; its size also feeds the success toast
     * and the total picture count.
     */
    private List<AVObject> uploadedList = new ArrayList<>();

    /**
     * Pictures saved so far, used for the "n+1/total" text and, after an error, for the remaining
     * count; e.g. 5 paths with 2 saved gives 3 remaining.
     */
    private int successCount = 0;
    /**
     * Set by the row-building stage while uploadedList is empty, and used as the new album cover.
     */
    private String firstPicUrl;
    private Subscription subscription;

    private UploadDialog(Context context, List<PicInfo> paths, String album_class, OnUploadSuccess onUploadSuccess) {
        this.mContext = context;
        this.paths = paths;
        this.album_class = album_class;
        this.mOnUploadSuccess = onUploadSuccess;
        // init needs paths and album_class already assigned, since it reads paths.size() and the
        // album id.
        init();
    }

    private void init() {
        mSortedIds = new ArrayList<>();
        mDialog = new ProgressDialog(mContext);
        // successCount is still 0 here, so the text starts at 1/total, e.g. "1/4".
        mDialog.setMessage("正在上传 " + ((successCount + 1)) + "/" + paths.size());
        // Not cancelable: the dialog closes only through dismiss in the completion or error paths.
        mDialog.setCancelable(false);

        // createWithoutData only builds an id reference; fetchInBackground loads the fields
        // asynchronously, so mSortedIds may still be empty when uploading begins.
        AVObject albumClass = AVObject.createWithoutData("CircleAlbumClass", album_class);
        albumClass.fetchInBackground(new GetCallback<AVObject>() {
            public void done(AVObject avObject, AVException e) {
                // On a failed fetch mSortedIds keeps what it held, which is empty after init.
                if (e == null && avObject != null) {
                    List<String> pic_sort = avObject.getList("pic_sort");
                    mSortedIds.clear();
                    // A missing pic_sort field leaves the list empty rather than failing.
                    if (pic_sort != null) {
                        mSortedIds.addAll(pic_sort);
                    }
                }
            }
        });
    }

    /**
     * Entry point after build(); it runs uploadWithCompress, not upload.
     */
    public void starUpload() {
        mDialog.show();
        // The title gets the same counter text as the message, but only the message is advanced
        // later in onNext.
        mDialog.setTitle("正在上传 " + ((successCount + 1)) + "/" + paths.size());
        // A fresh id list per run, so updateSortList appends only ids saved by this run.
        mUploadedIds = new ArrayList<>();
        uploadWithCompress();
    }

    /**
     * 排序图片
     */
    private void updateSortList() {
        // New ids go after the existing order, so this run's pictures sort last, in the order
        // onNext received them. They are appended on the server, so the stored order is kept
        // even if the fetch started in init failed or has not finished.
        mSortedIds.addAll(mUploadedIds);
        AVObject albumClass = AVObject.createWithoutData("CircleAlbumClass", album_class);
        // onCompleted reaches this point even when paths is empty, so mUploadedIds may hold no
        // ids.
        albumClass.addAll("pic_sort", mUploadedIds);
        albumClass.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // The dialog closes once the order is saved, before the cover check and the
                    // success callback.
                    mDialog.dismiss();
                    AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", album_class);
                    // Re-fetches the album to read its current cover, because the object above was
                    // only an id reference.
                    avObject.fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            // 如果原封面时默认封面，则更改为第一张截图
                            if (e == null && avObject != null && "https://files.example/1826c567212feca7a2fd.jpg".equals(avObject.getString("cover"))) {
                                // firstPicUrl stays null if no picture was saved in this run.
                                avObject.put("cover", firstPicUrl);
                                // If this cover save fails, nothing is reported: no event, toast
                                // or callback.
                                avObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // Subscribers are told the album changed because its
                                            // cover now points to this run's first picture.
                                            EventBus.getDefault().post(new AlbumInfoChangeEvent(album_class));
                                            // Without a listener the count update and toast are
                                            // skipped as well as the callback.
                                            if (mOnUploadSuccess != null) {
                                                ComicReadManager dataBundle = ComicReadManager.getInstance();
                                                // Sets the shared manager's total to its current
                                                // data count plus this run's uploads, e.g. 40 + 3 =
                                                // 43.
                                                dataBundle.setAllPicCount(dataBundle.getDataCount() + uploadedList.size());

                                                T.sSuccess("成功上传" + uploadedList.size() + "张图片");
                                                mOnUploadSuccess.onSuccess(uploadedList);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // The cover was already changed from the default or could not be
                                // read, so no event is posted here. Only the count and the
                                // callback are updated.
                                if (mOnUploadSuccess != null) {
                                    ComicReadManager dataBundle = ComicReadManager.getInstance();
                                    dataBundle.setAllPicCount(dataBundle.getDataCount() + uploadedList.size());

                                    T.sSuccess("成功上传" + uploadedList.size() + "张图片");
                                    mOnUploadSuccess.onSuccess(uploadedList);
                                }
                            }
                        }
                    });
                } else {
                    // The pictures themselves were already saved, so a failure here leaves them
                    // stored but outside the album order.
                    T.l("关联失败：" + e.getMessage());
                    T.s("关联失败");
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Listener for the upload result; onSuccess receives the CircleAlbumPic objects saved in the
     * run.
     */
    public interface OnUploadSuccess {
        void onSuccess(List<AVObject> list);

        void onFail(List<AVObject> list);
    }

    /**
     * build checks nothing; paths must be non-null because the constructor reads paths.size().
     */
    public static class Builder {
        private Context mContext;
        private List<PicInfo> paths;
        private String album_class;
        private OnUploadSuccess mOnUploadSuccess;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setImgPaths(List<PicInfo> paths) {
            this.paths = paths;
            return this;
        }

        public Builder setAlbumClass(String album_class) {
            this.album_class = album_class;
            return this;
        }

        public Builder setOnUploadSuccess(OnUploadSuccess mOnUploadSuccess) {
            this.mOnUploadSuccess = mOnUploadSuccess;
            return this;
        }

        public UploadDialog build() {
            // Constructing already starts the album fetch in init, before starUpload is called.
            return new UploadDialog(mContext, paths, album_class, mOnUploadSuccess);
        }

    }

    /**
     * 获取图片的缓存目录
     */
    private static File getPhotoCacheDir(Context context, String name) {
        // Returns the named subfolder of the app cache dir, creating it if needed; returns null if
        // it cannot be made, and the getCacheDir result as is when that is null.
        File cacheDir = context.getCacheDir();
        File file = cacheDir;
        if (cacheDir != null) {
            file = new File(cacheDir, name);
            if (file.mkdirs() || (file.exists() && file.isDirectory())) {
                // .nomedia is made as a directory in the cache root; if it is neither created nor
                // already present as a directory, the method returns null.
                File nomediaFile = new File(cacheDir.toString() + "/.nomedia");
                if (!nomediaFile.mkdirs() && (!nomediaFile.exists() || !nomediaFile.isDirectory())) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return file;
    }

    private void uploadWithCompress() {
        T.l("upload() WithCompress");
        // Each picture flows through flatMap to a local file, then to an uploaded AVFile, then to
        // a saved album row; any thrown exception ends the stream, so later pictures are not
        // uploaded.
        subscription = Observable.from(paths)
                .flatMap(new Func1<PicInfo, Observable<File>>() {
                    @Override
                    public Observable<File> call(PicInfo picInfo) {
                        ts = new Date().getTime();
                        // Original-quality pictures skip Luban; they are re-encoded only when
                        // ImageUtils reports a non-zero rotation, otherwise the source file itself
                        // is uploaded.
                        if (picInfo.isOrigin()) {
                            String photoPath = picInfo.getPhotoPath();
                            // The suffix runs from the last dot and includes it, e.g. "/a/b.JPG"
                            // gives ".JPG"; a path with no dot gives -1 and substring throws.
                            int index = photoPath.lastIndexOf(".");
                            // 文件后缀
                            String suffix = photoPath.substring(index);
                            // The comparison is case-sensitive, so ".GIF" passes here and is
                            // rejected only on the rotation branch.
                            if (suffix.equals(".gif")) {
                                throw Exceptions.propagate(new Throwable("暂不支持GIF图"));
                            }


                            // A millisecond name keeps each cached copy distinct, e.g.
                            // <cache>/img_upload/<millis>.jpg.
                            String filename = getPhotoCacheDir(mContext, "img_upload").getAbsolutePath() + File.separator + System.currentTimeMillis() + suffix;

                            int degree = ImageUtils.getBitmapDegree(photoPath);
                            // The parent directory is taken from the last '/' in the built path.
                            File dir = new File(filename.substring(0, filename.lastIndexOf("/")));
                            if (!dir.exists()) {
                                if (!dir.mkdirs()) {
                                    return null;
                                }
                            }
                            if (degree != 0) { // 旋转图片
                                Bitmap bitmap = ImageUtils.rotateBitmapByDegree(BitmapFactory.decodeFile(photoPath), degree);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                if (suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".jpeg")) {
                                    // Quality 92 affects JPEG only; Android ignores the quality
                                    // value for lossless PNG.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, baos);
                                } else if (suffix.equalsIgnoreCase(".png")) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 92, baos);
                                } else {
                                    // Any other suffix, such as .bmp or .webp, gets the GIF
                                    // message when rotation is needed.
                                    throw Exceptions.propagate(new Throwable("暂不支持GIF图"));
                                }
                                try {
                                    // The rotated bytes go to the cache copy, so the original file
                                    // stays unchanged.
                                    FileOutputStream fos = new FileOutputStream(filename);
                                    fos.write(baos.toByteArray());
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw Exceptions.propagate(new Throwable("文件保存失败"));
                                }
                                return Observable.just(new File(filename));
                            } else {
                                return Observable.just(new File(photoPath));
                            }
                        } else {
                            // Other pictures are compressed by Luban at gear 3, and its observable
                            // emits the compressed file into the same stream.
                            return Luban.get(mContext)
                                    .load(new File(picInfo.getPhotoPath()))
                                    .putGear(3)
                                    .asObservable();
                        }
                    }
                })
                .map(new Func1<File, AVFile>() {
                    @Override
                    public AVFile call(File file) {
                        // Logs the time since ts was last set, which covers the compress step for
                        // this picture.
                        T.l("压缩完成，耗时：" + (new Date().getTime() - ts));
                        ts = new Date().getTime();
                        String filename = file.getAbsolutePath();
                        // The file is decoded only to read its width and height for the metadata.
                        Bitmap bitmap = BitmapFactory.decodeFile(filename);
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            //创建一个字节数组输出流,流的大小为buffer,单位为字节
                            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                            byte[] b = new byte[1000];
                            int n;
                            // Reads the whole file into memory in 1000-byte chunks, because the
                            // AVFile is built from a byte array.
                            while ((n = fis.read(b)) != -1) {
                                bos.write(b, 0, n);
                            }
                            fis.close();
                            bos.close();
                            //转换成二进制数组
                            byte[] buffer = bos.toByteArray();
                            AVFile avfile = new AVFile(file.getName(), buffer);
                            avfile.addMetaData("width", bitmap.getWidth());
                            avfile.addMetaData("height", bitmap.getHeight());
                            // save() is a blocking upload, which is why this stage runs off the
                            // main thread.
                            avfile.save();
                            T.l("上传完成，耗时：" + (new Date().getTime() - ts));
                            return avfile;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(new Throwable("文件未找到"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(new Throwable("文件上传失败"));
                        } catch (AVException e) {
                            T.l(e.getMessage());
                            throw Exceptions.propagate(new Throwable("服务器异常"));
                        }
                    }
                })
                .map(new Func1<AVFile, AVObject>() {
                    @Override
                    public AVObject call(AVFile AVFile) {
                        // A null passes through, and onNext ignores nulls, so they are neither
                        // counted nor listed.
                        if (AVFile == null) {
                            return null;
                        }
                        // uploadedList grows in onNext on the main thread, so this check reads how
                        // many rows have been delivered so far.
                        if (uploadedList.size() == 0) {
                            firstPicUrl = AVFile.getUrl();
                        }
                        ts = new Date().getTime();

                        // These casts read back the boxed ints that the previous stage stored from
                        // getWidth and getHeight.
                        int width = (int) AVFile.getMetaData("width");
                        int height = (int) AVFile.getMetaData("height");
                        AVObject picObj = new AVObject("CircleAlbumPic");
                        picObj.put("height", height);
                        picObj.put("width", width);
                        picObj.put("img", AVFile.getUrl());
                        // Links the row to the signed-in user and, by an id-only reference, to the
                        // target album.
                        picObj.put("user", AVUser.getCurrentUser());
                        picObj.put("description", "");
                        picObj.put("album_class", AVObject.createWithoutData("CircleAlbumClass", album_class));
                        try {
                            picObj.save();
                            T.l("保存完成，耗时：" + (new Date().getTime() - ts));
                        } catch (AVException e) {
                            T.l(e.getMessage());
                            throw Exceptions.propagate(new Throwable("文件保存失败"));
                        }
                        return picObj;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AVObject>() {
                    @Override
                    public void onCompleted() {
                        T.l("onCompleted()");
                        updateSortList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        T.l("onError " + e.getMessage());
                        // E.g. with 5 pictures and a failure on the third, successCount is 2, so
                        // the toast shows the error and 3 remaining.
                        T.s(e.getMessage() + "，剩余" + (paths.size() - successCount) + "张未上传");
                        mDialog.dismiss();
                    }

                    @Override
                    public void onNext(AVObject avObject) {
                        T.l("onNext");
                        if (avObject != null) {
                            successCount++;
                            // The message advances only while a next picture exists; with 3 paths
                            // it shows 2/3 and 3/3 but never 4/3.
                            if (successCount < paths.size()) {
                                mDialog.setMessage("正在上传 " + ((successCount + 1)) + "/" + paths.size());
                            }
                            mUploadedIds.add(avObject.getObjectId());
                            uploadedList.add(avObject);
                        }
                    }
                });
    }

    /**
     * Pipeline without Luban: each picture is decoded to a Bitmap, uploaded as its original bytes
     * or re-encoded when rotated, then saved as an album row; it relies on mUploadedIds having
     * been created by starUpload.
     */
    private void upload() {
        T.l("upload() no compress");
        Observable.from(paths)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PicInfo, BitmapWrapper>() {
                    @Override
                    public BitmapWrapper call(PicInfo picInfo) {
                        String photoPath = picInfo.getPhotoPath();
                        int index = photoPath.lastIndexOf(".");
                        // 文件后缀
                        String suffix = photoPath.substring(index);
                        // The rotation degree is read before the GIF check, so it is computed even
                        // for rejected files.
                        int degree = ImageUtils.getBitmapDegree(photoPath);

                        if (suffix.equals(".gif")) {
                            throw Exceptions.propagate(new Throwable("暂不支持GIF图"));
                        }
                        BitmapWrapper bitmapWrapper = new BitmapWrapper();
                        bitmapWrapper.path = photoPath;
                        bitmapWrapper.degree = degree;
                        if (degree != 0) { // 旋转图片
                            bitmapWrapper.bitmap = ImageUtils.rotateBitmapByDegree(BitmapFactory.decodeFile(photoPath), degree);
                        } else {
                            // The full bitmap is decoded even when unrotated, only to give width
                            // and height to the next stage.
                            bitmapWrapper.bitmap = BitmapFactory.decodeFile(photoPath);
                        }
                        bitmapWrapper.suffix = suffix;
                        T.l(bitmapWrapper.suffix);
                        return bitmapWrapper;
                    }
                })
                .map(new Func1<BitmapWrapper, AVFile>() {
                    @Override
                    public AVFile call(BitmapWrapper bitmapWrapper) {
                        ts = new Date().getTime();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int width = bitmapWrapper.bitmap.getWidth();
                        int height = bitmapWrapper.bitmap.getHeight();

                        // Unrotated pictures upload their file bytes unchanged, and rotated ones
                        // upload the re-encoded bitmap.
                        if (bitmapWrapper.degree == 0) {
                            File file = new File(bitmapWrapper.path);
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                byte[] b = new byte[1024];
                                int n;
                                while ((n = fis.read(b)) != -1) {
                                    baos.write(b, 0, n);
                                }
                                fis.close();
                                baos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                throw Exceptions.propagate(new Throwable("文件未找到"));
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw Exceptions.propagate(new Throwable("文件读取失败"));
                            }
                        } else {
                            Bitmap bitmap = bitmapWrapper.bitmap;
                            if (bitmapWrapper.suffix.equalsIgnoreCase(".jpg") || bitmapWrapper.suffix.equalsIgnoreCase(".jpeg")) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, baos);
                            } else if (bitmapWrapper.suffix.equalsIgnoreCase(".png")) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 92, baos);
                            } else {
                                throw Exceptions.propagate(new Throwable("暂不支持GIF图"));
                            }
                        }
                        //转换成二进制数组
                        byte[] buffer = baos.toByteArray();
                        // Every file here is named "picture" plus the suffix, while the compress
                        // path keeps the file's own name.
                        AVFile avfile = new AVFile("picture" + bitmapWrapper.suffix, buffer);
                        avfile.addMetaData("width", width);
                        avfile.addMetaData("height", height);
                        try {
                            avfile.save();
                        } catch (AVException e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(new Throwable("服务器异常"));
                        }
                        return avfile;
                    }
                })
                .map(new Func1<AVFile, AVObject>() {
                    @Override
                    public AVObject call(AVFile AVFile) {
                        // A null passes through, and onNext skips it.
                        if (AVFile == null) {
                            return null;
                        }
                        ts = new Date().getTime();

                        int width = (int) AVFile.getMetaData("width");
                        int height = (int) AVFile.getMetaData("height");
                        AVObject picObj = new AVObject("CircleAlbumPic");
                        picObj.put("height", height);
                        picObj.put("width", width);
                        picObj.put("img", AVFile.getUrl());
                        picObj.put("user", AVUser.getCurrentUser());
                        // This path sets "name" where the compress path sets "description".
                        picObj.put("name", "");
                        picObj.put("album_class", AVObject.createWithoutData("CircleAlbumClass", album_class));
                        try {
                            picObj.save();
                            T.l("保存完成，耗时：" + (new Date().getTime() - ts));
                        } catch (AVException e) {
                            T.l(e.getMessage());
                            throw Exceptions.propagate(new Throwable("文件保存失败"));
                        }
                        return picObj;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AVObject>() {
                    @Override
                    public void onCompleted() {
                        T.l("onCompleted()");
                        updateSortList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        T.l("onError");
                        T.l("onError " + e.getMessage());
                        // Same remaining-count toast as the compress path: paths.size() minus the
                        // pictures saved before the failure.
                        T.s(e.getMessage() + "，剩余" + (paths.size() - successCount) + "张未上传");
                        mDialog.dismiss();
                    }

                    @Override
                    public void onNext(AVObject avObject) {
                        T.l("onNext");
                        if (avObject != null) {
                            successCount++;
                            // Advances the message only while another picture remains, e.g. 2/3
                            // then 3/3.
                            if (successCount < paths.size()) {
                                mDialog.setMessage("正在上传 " + ((successCount + 1)) + "/" + paths.size());
                            }
                            mUploadedIds.add(avObject.getObjectId());
                            uploadedList.add(avObject);

                        }
                    }
                });
    }

}
