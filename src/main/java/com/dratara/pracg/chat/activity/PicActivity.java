/*
 * Shows one chat image full screen and lets the user save a copy to the Download folder of
 * external storage. onCreate reads a local path and a remote url from the intent, then displays
 * the local file when a path is given and the url otherwise. The save button either downloads the
 * url through an AVFile or, when there is no url, copies the local file on a worker thread. Both
 * routes write to destFile and report through saveHandler, which shows a message and closes the
 * shared progress dialog on the thread that built the activity.
 */
package com.dratara.pracg.chat.activity;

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
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PicActivity extends AppCompatActivity {

    @BindView(R.id.photoview)
    ImageView mPhotoview;
    String url;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_zan)
    ImageView mIvsave;

    String path;
    private AVFile avFile;
    ProgressDialog mDownloadProgress;
    private String picFilename;
    private String destParentPath;
    private File destFile;
    /**
     * Message codes posted to saveHandler by the worker threads and the download callback; any
     * code other than SAVE_SUCCESS is shown as a failure.
     */
    private final int SAVE_SUCCESS = 1;
    private final int SAVE_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        ButterKnife.bind(this);
        StatusbarUtils.from(this)
                .setTransparentStatusbar(true)
                .process();

        Intent intent = getIntent();
        path = intent.getStringExtra(LCIMConstants.IMAGE_LOCAL_PATH);
        url = intent.getStringExtra(LCIMConstants.IMAGE_URL);

        // One dialog serves both save routes. Its 0 to 100 range matches the download's percent
        // callback, and since it is not cancelable it closes only through its button or
        // saveHandler.
        mDownloadProgress = new ProgressDialog(this);
        mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgress.setMax(100);
        mDownloadProgress.setTitle("正在保存图片");
        mDownloadProgress.setCancelable(false);
        mDownloadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int i) {
                avFile.cancel();
                mDownloadProgress.dismiss();
            }
        });

        // A local path wins for display; the url is used only when path is null or empty.
        if(TextUtils.isEmpty(path)){
            T.l(url);
            Picasso.with(this).load(url).into(mPhotoview);
        }else{
            T.l(path);
            Picasso.with(this).load(new File(path)).into(mPhotoview);
        }
    }

    /**
     * Only the url extra is set, so path stays null and the image is both shown and saved from the
     * url.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PicActivity.class);
        intent.putExtra(LCIMConstants.IMAGE_URL,url);
        context.startActivity(intent);
    }


    /**
     * Writes the downloaded bytes on a new thread so the disk work stays off the main thread. The
     * finally closes the stream even when write throws, and any open or write error becomes
     * SAVE_FAIL. After the write, a media-scanner broadcast makes the file visible to gallery
     * apps.
     */
    private void saveFile(final byte[] bytes){
        new Thread(){
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(destFile);
                    try {
                        fos.write(bytes);
                    } finally {
                        fos.close();
                    }

                    //update MediaScanner
                    PicActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + destFile.getAbsolutePath())));

                    saveHandler.sendEmptyMessage(SAVE_SUCCESS);
                } catch (FileNotFoundException e) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                } catch (IOException e) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                }
            }
        }.start();
    }

    /**
     * Built in a field initializer, so it is tied to the looper of the thread that creates the
     * activity, and handleMessage runs there, where the toast and the dialog may be touched. It
     * reads destFile, which the save method set before starting its work.
     */
    private Handler saveHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SAVE_SUCCESS){
                T.s("图片已保存至 " + destFile.getAbsolutePath());
            }else{
                T.s("保存失败，请检查是否启用访问存储权限");
            }
            mDownloadProgress.dismiss();
        }
    };

    private void downloadPic() {
        // Name is the current time in milliseconds plus the url's last dot-suffix, e.g. time 1234
        // and a url ending in "/a.png" give "1234.png". A url whose last path segment has no "."
        // gives no suffix.
        int dot = url.lastIndexOf(".");
        picFilename = new Date().getTime() + (dot > url.lastIndexOf("/") ? url.substring(dot) : "");
        destParentPath = Environment.getExternalStorageDirectory().toString()+ "/Download";
        destFile = new File(destParentPath,picFilename);
        mDownloadProgress.setMessage("正在保存");
        mDownloadProgress.show();

        avFile = new AVFile(picFilename, url, null);
        // Fetches the bytes in the background. The percent callback drives the dialog bar, data is
        // handed to saveFile, and an error or null data goes straight to SAVE_FAIL.
        avFile.getDataInBackground(
                new GetDataCallback() {
                    public void done(byte[] data, AVException e) {
                        if (e != null || data == null) {
                            saveHandler.sendEmptyMessage(SAVE_FAIL);
                            return;
                        }
                        saveFile(data);
                    }
                }, new ProgressCallback() {
                    public void done(Integer percentDone) {
                        mDownloadProgress.setProgress(percentDone);
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.iv_zan,R.id.photoview})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Saving prefers the url, the reverse of the display order in onCreate; when T.e is
            // true for both url and path, nothing happens.
            case R.id.iv_zan:
                if(!T.e(url)){
                    downloadPic();
                }else if(!T.e(path)){
                    copyPic();
                }
                break;
            // Tapping the image itself leaves the screen the same way the back key does.
            case R.id.photoview:
                onBackPressed();
                break;
        }
    }

    private void copyPic() {
        // Same naming rule as downloadPic, but the copy takes its suffix from the local path.
        int dot = path.lastIndexOf(".");
        picFilename = new Date().getTime() + (dot >= 0 ? path.substring(dot) : "");
        destParentPath = Environment.getExternalStorageDirectory().toString()+ "/Download";
        destFile = new File(destParentPath,picFilename);
        mDownloadProgress.setMessage("正在保存");
        mDownloadProgress.show();
        // Copies in 1444-byte chunks, writing only byteread bytes of each read so a short last
        // chunk adds no stale buffer bytes; bytesum is the running count of bytes copied. The
        // nested finally blocks close the output before the input, each even on failure, and any
        // exception is reported as SAVE_FAIL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int bytesum = 0;
                int byteread = 0;
                try {
                    File oldfile = new File(path);
                    if (oldfile.exists()) { //文件存在时
                        FileInputStream inStream = new FileInputStream(oldfile); //读入原文件
                        try {
                            FileOutputStream fs = new FileOutputStream(destFile);
                            try {
                                byte[] buffer = new byte[1444];

                                while ( (byteread = inStream.read(buffer)) != -1) {
                                    bytesum += byteread; //字节数 文件大小
                                    System.out.println(bytesum);
                                    fs.write(buffer, 0, byteread);
                                }
                            } finally {
                                fs.close();
                            }
                        } finally {
                            inStream.close();
                        }
                        // Reached only when the source file exists and both streams closed without
                        // error.
                        saveHandler.sendEmptyMessage(SAVE_SUCCESS);
                    }
                }
                catch (Exception e) {
                    saveHandler.sendEmptyMessage(SAVE_FAIL);
                    e.printStackTrace();

                }
            }
        }).start();
    }

}
