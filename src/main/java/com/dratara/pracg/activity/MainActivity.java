/*
 * Runs the app's home screen: five lazily loaded fragments in a ViewPager tied to a TabLayout,
 * plus menu and search buttons and an unread-message badge. onCreate registers on the
 * de.greenrobot EventBus, looks up the views, fills the fragment list, wires the pager and starts
 * UpdateService, in that order, because initData needs both the views and the filled list.
 * NewVersion events drive the update flow. A non-cancelable dialog leads either to installing an
 * APK already on disk or to downloading it through the event's AVFile, which is written under the
 * external Download folder on an io thread and then installed. Before the installer is launched,
 * the archive's package name and signatures are compared with the running app's.
 */
package com.dratara.pracg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.dratara.pracg.Entity.event.NewVersion;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MainViewPagerAdapter;
import com.dratara.pracg.base.App;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.MainFragment.CaricatureFragment;
import com.dratara.pracg.fragment.MainFragment.CartoonFragment;
import com.dratara.pracg.fragment.MainFragment.CircleFragment;
import com.dratara.pracg.fragment.MainFragment.RealityFragment;
import com.dratara.pracg.fragment.MainFragment.VirtualFragment;
import com.dratara.pracg.service.UpdateService;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.badge.MaterialBadgeTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mMenuButton;
    private TabLayout mIndicator;
    private ImageView mSearchButton;
    private ViewPager mMainViewPager;
    private List<LazyFragment> fragments;
    /**
     * Last state passed to onPageScrollStateChanged; the edge-swipe check in onPageScrolled treats
     * 1 (ViewPager.SCROLL_STATE_DRAGGING) as a finger drag in progress.
     */
    private int currentPageScrollStatus;
    /**
     * Set once the edge swipe has opened MyPageActivity, so the many onPageScrolled calls of one
     * drag launch it only once; onResume clears it.
     */
    private boolean isShown = false;
    /**
     * Found by R.id.v_dot, the same view that onResume shows or hides, so the badge and the dot
     * are one widget.
     */
    private MaterialBadgeTextView mBadgeTextView;
    /**
     * Most recent NewVersion event; downloadApk and the dialog callbacks read it, so downloadApk
     * must not run before the first event has arrived.
     */
    private NewVersion newVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        fragments = new ArrayList<>();
        // Registered before UpdateService is started, so an event posted in response to that start
        // finds this subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        createFragment();
        initData();
        checkVersion();
        initReciver();
    }

    private void initReciver() {

    }


    private void checkVersion() {
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the badge and sets it to the app-wide unread count, so 3 unread messages give the text
     * "3".
     */
    public void onEvent(LCIMIMTypeMessageEvent event) {
        mBadgeTextView.setVisibility(View.VISIBLE);
        //更新未读消息数量
        mBadgeTextView.setText(App.getApp().getMessageCount() + "");
    }

    /**
     * Three paths each end in a dialog that back and outside taps cannot dismiss. A local event
     * whose file exists offers installFromLocal, while a local event whose file is gone and a
     * non-local event both offer downloadApk.
     */
    public void onEvent(NewVersion newVersions) {
        newVersion = newVersions;
        T.l("newVersion onEvent");
        if (newVersion.isLocal()) {
            File locfile = new File(newVersions.getPath());
            if (locfile.exists()) {
                new AlertDialog.Builder(this)
                        .setMessage("新版本准备好了~当前客户端版本过低，需要安装新版了哟")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                T.l("onclick installFromLocal");
                                // Reads the path from the field, not the parameter, so if a later
                                // event replaced the field before the tap, the newer path is used.
                                installFromLocal(newVersion.getPath());
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("新版本发布了~当前客户端版本过低，需要下载新版了哟")
                        .setCancelable(false)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                T.l("onclick downloadApk");
                                downloadApk();
                            }
                        })
                        .show();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("新版本发布了~当前客户端版本过低，需要下载新版了哟")
                    .setCancelable(false)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            T.l("onclick ");
                            downloadApk();
                        }
                    })
                    .show();
        }
    }

    /**
     * Fetches the APK bytes of the event's AVFile in the background. An error or null bytes ends
     * the flow with no dialog; only a success continues into bytesToFile with the version name and
     * code.
     */
    private void downloadApk() {
        T.l("url: " + newVersion.getAvFile().getUrl());
        newVersion.getAvFile().getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e != null || bytes == null) {
                    T.l("download failed " + e);
                    return;
                }
                bytesToFile(bytes, newVersion.getVersionName(), newVersion.getVersionCode());
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                T.l("progeress " + integer);
            }
        });
    }

    /**
     * Writes the bytes off the main thread and installs on it: map runs on Schedulers.io() and the
     * subscriber on the Android main thread. The file is named from the version name, so the name
     * "2.1" gives Download/pracg2.1.apk under external storage, overwriting any earlier file with
     * that name.
     */
    private void bytesToFile(final byte[] bytes, final String name, final int code) {
        Observable.just(bytes)
                .map(new Func1<byte[], File>() {
                    @Override
                    public File call(byte[] bytes) {
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Download", "pracg" + name + ".apk");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            fos.write(bytes);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A write failure yields null instead of a file; the subscriber drops
                            // null, so nothing is stored or installed.
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            // Closes the stream on every path, including after a failed write; a
                            // failure to close is only printed.
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        T.l("download path " + file.getAbsolutePath());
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
                        // Records the downloaded version code and absolute path in the private
                        // "apk" preferences; commit writes them synchronously before the install
                        // starts.
                        SharedPreferences sharedPreferences = getSharedPreferences("apk", MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putInt("code", code);
                        edit.putString("path", file.getAbsolutePath());
                        edit.commit();
                        installFromLocal(file.getAbsolutePath());
                    }
                });
    }



    /**
     * A missing file and a signature or package mismatch both lead to the same re-download dialog,
     * whose button calls downloadApk and so needs newVersion set. Otherwise an ACTION_VIEW intent
     * with the APK MIME type hands the file to the system package installer in a new task.
     */
    private void installFromLocal(String absolutePath) {
        File file = new File(absolutePath);
        T.l(absolutePath);
        if (!file.exists() || !hasSameSignature(file)) {
            new AlertDialog.Builder(this)
                    .setMessage("本地文件已损坏，需要重新下载")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadApk();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * True only when the archive parses, has at least one signature, declares this app's package
     * name, and has a signature set equal to the installed one. Comparing HashSets ignores order
     * and duplicates, so [A, B] and [B, A] match while [A] and [A, B] do not; a failed lookup of
     * the installed package yields false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the guard lets the first-page edge swipe open MyPageActivity again after the
        // user returns from it.
        isShown = false;
        // Shows the dot with the current unread count when the app flags new IM messages, and
        // hides it otherwise.
        if (App.getApp().isHasNewIMMessage()) {
            findViewById(R.id.v_dot).setVisibility(View.VISIBLE);
            mBadgeTextView.setText(App.getApp().getMessageCount() + "");
        } else {
            findViewById(R.id.v_dot).setVisibility(View.GONE);
        }
    }

    private void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter gets the list filled by createFragment, so the tab order is the order of the
        // add calls; setupWithViewPager then builds the tabs from this adapter.
        mMainViewPager.setAdapter(new MainViewPagerAdapter(fragmentManager, fragments));
        mIndicator.setupWithViewPager(mMainViewPager);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The three conditions hold while a drag is under way on the first page with no
                // offset toward the second, as when the user pulls past the left edge. On page 2,
                // for example, position is 2 and nothing opens.
                if (position == 0 && positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
                    if (!isShown) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, MyPageActivity.class));
                        MainActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
                    }
                    isShown = true;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentPageScrollStatus = state;
            }
        });
    }

    private void initView() {
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        mMenuButton = (ImageView) findViewById(R.id.iv_menu_main);
        mIndicator = (TabLayout) findViewById(R.id.tpi_main);
        mSearchButton = (ImageView) findViewById(R.id.iv_search_main);
        mMainViewPager = (ViewPager) findViewById(R.id.vp_main);
        mBadgeTextView = (MaterialBadgeTextView) findViewById(R.id.v_dot);
        // With five pages, a limit of 4 on each side keeps every fragment alive whatever page is
        // current, so switching tabs does not recreate them.
        mMainViewPager.setOffscreenPageLimit(4);
        mMenuButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

    }
    /**
     * The order of the add calls fixes the page and tab order, and the list must be filled before
     * initData hands it to the adapter.
     */
    private void createFragment() {
        CircleFragment circleFragment = new CircleFragment();
        CartoonFragment cartoonFragment = new CartoonFragment();
        CaricatureFragment caricatureFragment = new CaricatureFragment();
        VirtualFragment virtualFragment = new VirtualFragment();
        RealityFragment realityFragment = new RealityFragment();

        fragments.add(circleFragment);
        fragments.add(cartoonFragment);
        fragments.add(caricatureFragment);
        fragments.add(virtualFragment);
        fragments.add(realityFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_main:
                // Opens the same MyPageActivity as the first-page edge swipe, but without its
                // custom transition.
                startActivity(new Intent(this, MyPageActivity.class));
                break;
            case R.id.iv_search_main:
                startActivity(new Intent(this, MainSearchActivity.class));
                break;
        }
    }
}
