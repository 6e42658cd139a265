/*
 * Shows one image full screen and saves it to the Download folder on external storage. onCreate
 * reads a local path and a URL from the intent and prefixes emoticon URLs with the site address.
 * It loads a local file or a static URL with Picasso, or a GIF URL with Glide. The save button
 * either downloads the URL through an AVFile or copies the local file; both name the target after
 * the current millis plus the source extension and write on a worker thread. The workers report
 * through saveHandler, which shows the result and dismisses the progress dialog the save opened.
 */
package com.dratara.pracg.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SinglePicActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_zan)
    ImageView mIvsave;
    @BindView(R.id.photoview)
    PhotoView mPhotoview;
    @BindView(R.id.gifimage)
    ImageView mGifimage;
    /**
     * Remote image address from IMAGE_URL; path below is a local file from IMAGE_LOCAL_PATH and,
     * when non-empty, is displayed instead.
     */
    String url;
    String path;
    /**
     * Target of the current save, set before each worker starts and read by saveHandler for the
     * success message.
     */
    private File destFile;
    private String destParentPath;
    private String picFilename;
    ProgressDialog mDownloadProgress;
    /**
     * Set only by downloadPic; the dialog's cancel button calls cancel on it.
     */
    private AVFile avFile;
    private final int SAVE_SUCCESS = 1;
    private final int SAVE_FAIL = 2;
    private boolean isGIF = false;
    /**
     * Created on the main thread during construction, so the toast and dismiss run on the UI
     * thread; any what other than SAVE_SUCCESS counts as failure.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SAVE_SUCCESS) {
                T.sSuccess("图片已保存至 " + destFile.getAbsolutePath());
            } else {
                T.s("保存失败，请检查是否启用访问存储权限");
            }
            mDownloadProgress.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_pic);
        ButterKnife.bind(this);
        StatusbarUtils.from(this).setTransparentStatusbar(true).process();
        Intent intent = getIntent();
        path = intent.getStringExtra(LCIMConstants.IMAGE_LOCAL_PATH);
        url = intent.getStringExtra(LCIMConstants.IMAGE_URL);

        // 表情图片只给出相对路径，需补全站点地址
        if (url.contains("PrEmoticon")){
            url = "http://www.picture-host.example" + url;
        }

        // isGIF matters only when url is displayed; a local path always goes through Picasso.
        isGIF = intent.getBooleanExtra("isGIF", false);
        mDownloadProgress = new ProgressDialog(this);
        mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgress.setMax(100);
        mDownloadProgress.setTitle("正在保存图片");
        mDownloadProgress.setCancelable(false);
        // Stops the AVFile transfer started by downloadPic and closes the dialog; the max of 100
        // matches the values passed to setProgress.
        mDownloadProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                avFile.cancel();
                mDownloadProgress.dismiss();
            }
        });

        mPhotoview.setSingleChatImageMode();
        // An empty path means the image is remote.
        if (TextUtils.isEmpty(path)) {
            if (!isGIF) {
                Picasso.with(this).load(url).into(mPhotoview);
            } else {
                mPhotoview.setVisibility(View.GONE);
                mGifimage.setVisibility(View.VISIBLE);
                // DiskCacheStrategy.SOURCE keeps the original downloaded data on disk rather than
                // a resized result.
                Glide.with(this).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mGifimage);
            }
        } else {
            Picasso.with(this).load(new File(path)).into(mPhotoview);
        }

    }

    /**
     * Puts only the URL in the intent, so path stays empty, isGIF is false and the viewer loads
     * the URL with Picasso.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, SinglePicActivity.class);
        intent.putExtra(LCIMConstants.IMAGE_URL, path);
        context.startActivity(intent);
    }

    /**
     * The write gets its own thread because the caller is the download callback; the stream is
     * closed in finally even when write fails.
     */
    private void saveFile(final byte[] data) {
        new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(destFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // Sent after the file is closed so the media scanner indexes the complete
                    // image.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile.getAbsolutePath())));
                    saveHandler.sendEmptyMessage(SAVE_SUCCESS);
                } catch (FileNotFoundException e) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                } catch (IOException e) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                }
            }
        }.start();
    }

    private void downloadPic() {

        // The name is the current millis plus the extension of the last path segment of url. For
        // example, ".../b.png" at 1500000000000 becomes "1500000000000.png".
        picFilename = new Date().getTime() + extensionOf(url);
        // Target directory is Download under the external storage root.
        destParentPath = Environment.getExternalStorageDirectory().toString() + "/" + "Download";
        destFile = new File(destParentPath, picFilename);

        mDownloadProgress.setMessage("正在保存");
        mDownloadProgress.show();
        // Wraps the existing remote URL without uploading anything; getDataInBackground then
        // fetches its bytes.
        avFile = new AVFile(picFilename, url, null);
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                // An error or missing data reports failure and skips the write; saveHandler then
                // dismisses the dialog.
                if (e != null || bytes == null) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                    return;
                }
                saveFile(bytes);
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                mDownloadProgress.setProgress(integer);
            }
        });

    }

    @OnClick({R.id.iv_back, R.id.iv_zan, R.id.photoview, R.id.gifimage})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_zan:
                // url is checked first; path is copied only when that check on url does not pass.
                if (!T.e(url)) {
                    downloadPic();
                }else if (!T.e(path)){
                    copyPic();
                }
                break;
            // Tapping the picture or the GIF closes the viewer like the back key.
            case R.id.photoview:
                onBackPressed();
                break;
            case R.id.gifimage:
                onBackPressed();
                break;
        }
    }

    private static String extensionOf(String s) {
        String name = Uri.parse(s).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    private void copyPic() {
        // The extension comes from path.
        picFilename = new Date().getTime() + extensionOf(path);
        destParentPath = Environment.getExternalStorageDirectory().toString() + "/" + "Download";
        destFile = new File(destParentPath, picFilename);

        mDownloadProgress.setMessage("正在保存");
        mDownloadProgress.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int bytesum = 0;
                int byteread = 0;

                try {
                    // Copies in 1444-byte chunks; bytesum is a running total that is only printed.
                    File oldfile = new File(path);
                    if (oldfile.exists()) {
                        FileInputStream inStream = new FileInputStream(oldfile);
                        try {
                            FileOutputStream fs = new FileOutputStream(destFile);
                            try {
                                byte[] buffer = new byte[1444];
                                while ((byteread = inStream.read(buffer)) != -1) {
                                    bytesum += byteread;
                                    System.out.println(bytesum);
                                    fs.write(buffer, 0, byteread);
                                }
                            } finally {
                                // The output is closed before the input, and SAVE_SUCCESS is sent
                                // only after both are closed.
                                fs.close();
                            }
                        } finally {
                            inStream.close();
                        }
                        saveHandler.sendEmptyMessage(SAVE_SUCCESS);
                    }

                }catch (Exception e){
                    // Any exception, including a failed open of destFile, reports failure.
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
