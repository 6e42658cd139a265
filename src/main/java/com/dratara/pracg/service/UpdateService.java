/*
 * Checks the AVOSCloud AndroidApk table for a newer build and tells the user through
 * notifications. onStartCommand runs checkVersion, which fetches the row with the highest
 * versionCode. contrastVersion compares that row with the installed build, copies its fields into
 * this service, notifies if the row is newer, and stops the service. The download path
 * (downloadApk, bytesToFile, restoreLocal, installApk) reads the same fields and keeps the saved
 * apk's code and path in the "apk" preferences. Forced updates are handed off as NewVersion events
 * on the default EventBus.
 */
package com.dratara.pracg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.dratara.pracg.Entity.event.NewVersion;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.VersionCheckAcativity;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateService extends Service {

    /**
     * Both the new-version notification and the ready-to-install notification use this id, so the
     * second replaces the first.
     */
    public static final int NOTIFICATION_ID = 8721;
    /**
     * These fields describe the newest server row. contrastVersion fills them, and the download
     * and event-posting methods read them, so those methods must run after it.
     */
    private String versionName = "";
    private String desp="";
    private AVFile avFile;
    private int versionCode;
    /**
     * True when the installed versionCode is below the row's minVersion; a forced update is handed
     * to EventBus instead of the install notification.
     */
    private boolean isForce=false;

    public UpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkVersion();
        // With START_NOT_STICKY, the system does not restart the service to redo the check if the
        // process is killed.
        return START_NOT_STICKY;
    }

    private void checkVersion() {
        AVQuery<AVObject> query = new AVQuery<>("AndroidApk");
        // Descending order combined with getFirst yields the row with the highest versionCode.
        query.orderByDescending("versionCode");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    contrastVersion(avObject);
                } else {
                    stopSelf();
                }
            }
        });
    }

    private void contrastVersion(AVObject avObject) {
        // A null row skips the comparison and falls through to stopSelf.
        if (avObject != null) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                int clientVersion = pi.versionCode;
                int newestVersion = avObject.getInt("versionCode");
                avFile = avObject.getAVFile("apk");
                versionName = avObject.getString("versionName");
                desp = avObject.getString("desp");
                versionCode = newestVersion;
                int minV = avObject.getInt("minVersion");
                // Example with minVersion 10 and newest 12: installed 9 gives isForce true and a
                // notification, installed 11 gives isForce false but still a notification, and
                // installed 12 gives neither.
                this.isForce = clientVersion < minV;
                if (clientVersion < newestVersion) {
                    // 更新apk
                   showNewVersionNotification();
                }

            } catch (PackageManager.NameNotFoundException e) {
                stopSelf();
                e.printStackTrace();
            }
        }
        // This runs whether or not a notification was posted, and a posted notification stays up
        // after the service stops.
        stopSelf();
    }


    private void showNewVersionNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, VersionCheckAcativity.class);
        // Tapping opens VersionCheckAcativity; FLAG_CANCEL_CURRENT replaces any earlier matching
        // pending intent with request code 0.
        PendingIntent pi = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("有新版本了~点击更新")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .build();
        // Assignment replaces any flags the builder set, so auto-cancel is the only flag and the
        // notification goes away once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void noticeInstallApkFromLocal() {
        SharedPreferences mPrefs = getSharedPreferences("apk", Context.MODE_PRIVATE);
        String path = mPrefs.getString("path", "");
        // In a forced update, the saved path is posted with local set to true, and nothing is
        // downloaded or installed here; the event's handler acts on it.
        if (isForce) {
            NewVersion newVersion = new NewVersion();
            newVersion.setDesp(desp);
            newVersion.setPath(path);
            newVersion.setLocal(true);
            newVersion.setForce(isForce);
            newVersion.setVersionCode(versionCode);
            newVersion.setVersionName(versionName);
            EventBus.getDefault().post(newVersion);
        } else {
            File file = new File(path);
            // If the saved path names no existing file, a fresh download starts only when Wi-Fi is
            // connected.
            if (!file.exists()) {
                if (checkNetworkState(this)) {
                    downloadApk();
                } else {
                    // note: no wifi only tip
                    showDownLoadTipWhenNoWifi();
                }
            } else {
                installApk(file);
            }
        }
    }

    // 检查当前版本是否已经下载过
    private boolean checkIsDownloaded() {
        SharedPreferences mPrefs = getSharedPreferences("apk", Context.MODE_PRIVATE);
        // The code defaults to 1 when none was saved. The method returns true only when the saved
        // code equals versionCode: a saved 14 with versionCode 14 gives true, and 15 or 13 gives
        // false.
        int preVersion = mPrefs.getInt("code", 1);
        if (versionCode <= preVersion) {
            return versionCode == preVersion;
        }
        return false;
    }

    private void showDownLoadTipWhenNoWifi() {
        // Only a forced update posts here; the event carries the remote AVFile with local set to
        // false, since nothing was saved locally.
        if (isForce) {
            NewVersion newVersion = new NewVersion();
            newVersion.setDesp(desp);
            newVersion.setAvFile(avFile);
            newVersion.setLocal(false);
            newVersion.setForce(isForce);
            newVersion.setVersionName(versionName);
            newVersion.setVersionCode(versionCode);
            EventBus.getDefault().post(newVersion);
        }
    }

    private void downloadApk() {
        // Errors are printed and dropped, leaving no file and no saved path behind.
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                bytesToFile(bytes);
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                showDownLoadProgress(integer);
            }
        });
    }

    private void showDownLoadProgress(Integer integer) {
        // Each progress report goes to T.l with the value appended.
        T.l("下载进度 " + integer);
    }

    private void bytesToFile(byte[] bytes) {
        Observable.just(bytes)
                .map(new Func1<byte[], File>() {
                    @Override
                    public File call(byte[] bytes) {
                        // The file is written to the Download folder in external storage as
                        // "pracg" plus versionName, so versionName 2.1 gives pracg2.1.apk.
                        // FileOutputStream throws FileNotFoundException if that folder is absent
                        // or not writable.
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Download",
                                "pracg" + versionName + ".apk");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            fos.write(bytes);
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A null result makes the subscriber below return without saving or
                            // installing.
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ignored) {
                                }
                            }
                            return null;
                        }
                        return file;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        if (file == null) {
                            return;
                        }
                        // The path is saved first so that a later noticeInstallApkFromLocal finds
                        // the file instead of downloading again.
                        restoreLocal(file.getAbsolutePath());
                        if (isForce) {
                            // This re-enters noticeInstallApkFromLocal, which posts the path just
                            // saved as a local NewVersion event.
                            noticeInstallApkFromLocal();
                        } else {
                            installApk(file);
                        }
                    }
                });
    }

    private void restoreLocal(String absolutePath) {
        SharedPreferences mPrefs = getSharedPreferences("apk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("code", versionCode);
        editor.putString("path", absolutePath);
        // commit writes synchronously, so the code and path are stored before this method returns.
        editor.commit();
    }

    private void installApk(File file) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on a file Uri with the package-archive type opens the system installer when
        // the notification is tapped.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent pi = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("新版本准备好了~点击安装")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .build();
        // FLAG_NO_CLEAR is the only flag, so the notification survives clear-all and, without
        // auto-cancel, stays after it is tapped.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This queries the Wi-Fi network type, so the method returns true only when Wi-Fi is
        // connected.
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mobNetInfo.isConnected();
    }

}
