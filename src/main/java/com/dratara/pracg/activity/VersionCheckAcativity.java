/*
 * Checks the server for a newer Android APK and, when asked, downloads and installs it.
 * checkVersion fetches the AndroidApk row with the highest versionCode and passes it to
 * contrastVersion, which stores the row's file, name and code, and shows the update button only
 * when the installed versionCode is lower. The button checks the storage permission, increments a
 * download counter, downloads the APK with progress, writes it to the external Download directory
 * on an io thread, and then launches the system installer. avFile and mAVObject are filled by the
 * query before downloadApk reads them.
 */
package com.dratara.pracg.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Android版本更新
 */
public class VersionCheckAcativity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.tv_curversion)
    TextView mTvCurversion;
    @BindView(R.id.tv_newversion)
    TextView mTvNewversion;
    @BindView(R.id.btn_update)
    AppCompatButton mBtnUpdate;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.ll_newversion)
    LinearLayout mLlNewversion;

    /**
     * 通知栏消息ID
     */
    public static final int NOTIFICATION_ID = 8721;

    /**
     * Newest versionCode from the server, used in the saved file name; for example, 12 gives
     * pracg12.apk.
     */
    private int versionCode;
    private String versionName = "";
    private String desp = "";
    private AVFile avFile;
    private AVObject mAVObject;
    /**
     * True when the installed versionCode is below the row's minVersion; for example, installed 5
     * with minVersion 7 gives true.
     */
    private boolean isForce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check_acativity);
        ButterKnife.bind(this);

        init();
        checkVersion();
    }


    private void init() {
        mTvTitle.setText("版本更新");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing into the external Download directory needs WRITE_EXTERNAL_STORAGE. When
                // it is not granted, this click only requests it (request code 3) and downloads
                // nothing.
                if (ContextCompat.checkSelfPermission(VersionCheckAcativity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VersionCheckAcativity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    // Disabling the button blocks a second concurrent download; only the error
                    // paths re-enable it.
                    mBtnUpdate.setClickable(false);
                    downloadApk();
                }

            }
        });
    }

    private void downloadApk() {
        //去服务器更新下载次数
        mAVObject.increment("downloadTimes");
        // The counter save is fire-and-forget: the empty callback ignores any failure, and the
        // download goes ahead either way.
        mAVObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
        // Reveals the progress bar and text area before the download starts.
        mLlNewversion.setVisibility(View.VISIBLE);
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                // A failed download stops here and re-enables the button; on success, the whole
                // byte array goes to bytesToFile.
                if (e != null) {
                    T.s("更新出错");
                    mBtnUpdate.setClickable(true);
                    return;
                }
                bytesToFile(bytes);
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                mTvProgress.setText("下载进度：" + integer + "%");
                mProgressBar.setProgress(integer);
            }
        });
    }

    private void bytesToFile(byte[] bytes) {
        // The file write runs on Schedulers.io, and the result is delivered on the main thread,
        // where installApk starts an activity.
        Observable.just(bytes).map(new Func1<byte[], File>() {
            @Override
            public File call(byte[] bytes) {
                // The name is fixed per server version, so downloading the same version again
                // overwrites the same file.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/Download", "pracg" + versionCode + ".apk");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                    // Nulling fos after a successful close stops the finally block from closing it
                    // twice; if the write fails, fos is still set and finally closes it.
                    fos = null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Checked exceptions are wrapped in RuntimeException so RxJava routes them to
                    // onError, which reports the error and re-enables the button.
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return file;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        T.s("更新出错");
                        mBtnUpdate.setClickable(true);
                    }

                    @Override
                    public void onNext(File file) {
                        installApk(file);
                    }
                });
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.dratara.pracg.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void checkVersion() {
        AVQuery<AVObject> query = new AVQuery<>("AndroidApk");
        // Sorting by descending versionCode and taking the first row gives the highest version.
        query.orderByDescending("versionCode");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    // Kept so downloadApk can increment this row's download counter.
                    mAVObject = avObject;
                    contrastVersion(avObject);
                } else {
                    T.s("连接服务器失败");
                }
            }

        });
    }


    private void contrastVersion(AVObject avObject) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the installed package's own version; a NameNotFoundException is caught below
            // and leaves the views unchanged.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int clientVersion = pi.versionCode;
            String clientVersionname = pi.versionName;
            int newestVersion = avObject.getInt("versionCode");
            avFile = avObject.getAVFile("apk");
            versionName = avObject.getString("versionName");
            desp = avObject.getString("desp");
            versionCode = newestVersion;
            int minV = avObject.getInt("minVersion");
            isForce = clientVersion < minV;

            // An update is offered only when the server code is strictly greater; equal or lower
            // counts as up to date.
            if (clientVersion < newestVersion) {
                mTvDesp.setText("更新内容：\n" + desp);
                mBtnUpdate.setVisibility(View.VISIBLE);
                mTvCurversion.setText("当前版本：" + clientVersionname);
                mTvNewversion.setText("最新版本：" + versionName);
            } else {
                // Already up to date, so any notification posted under NOTIFICATION_ID is
                // cancelled.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NOTIFICATION_ID);
                mTvCurversion.setText("当前版本：" + clientVersionname);
                mTvNewversion.setText("最新版本：" + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @OnClick({R.id.iv_back, R.id.btn_update})
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
