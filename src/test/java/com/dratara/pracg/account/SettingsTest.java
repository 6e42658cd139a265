/*
 * Robolectric tests walk from the profile page into the settings screen and check what each
 * setting does to app state, files on disk, stored rows and the screens it starts. The first test
 * covers the no-pic switch, cache size and clearing, the feedback and bind-account screens, and
 * log-out. During log-out an EventBus subscriber records whether the user was already gone when
 * the event arrived. The second test seeds two AndroidApk rows and follows the update path twice:
 * UpdateService, started by the home screen, posts a notification, and the version screen opened
 * from settings downloads the apk and starts the installer.
 */
package com.dratara.pracg.account;

import static com.dratara.pracg.account.LoginTest.click;
import static com.dratara.pracg.account.LoginTest.find;
import static com.dratara.pracg.account.LoginTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.BindSNSAccountActivity;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.SettingsActivity;
import com.dratara.pracg.activity.VersionCheckAcativity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.service.UpdateService;
import com.dratara.pracg.utils.SharePreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings: no-pic mode, cache, the feedback article, log out, the version check and its service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clears seeded rows and IM client state before each test; both tests log in and query _User
     * and AndroidApk rows by id.
     */
    @Before
    public void setUp() {
        Seed.reset();
        AVIMClient.reset();
    }

    /**
     * Reads a TextView's current text; the cast fails if the id names another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the current user was already gone when the log-out's CollectEvent arrived. */
    public static class LogOutWatcher {
        /**
         * Null until a CollectEvent arrives, so the test can tell an event that never fired apart
         * from one that fired while still logged in.
         */
        Boolean userGone;

        @Subscribe
        public void onEvent(CollectEvent event) {
            // With EventBus's default posting mode the handler runs inside the log-out click, so
            // this captures the user state at the moment the event is posted.
            userGone = AVUser.getCurrentUser() == null;
        }
    }

    /**
     * Opens settings through the profile's settings button so the intent matches what the app
     * sends; this works only while logged in, as the end of the first test shows.
     */
    private static SettingsActivity openSettings(MyPageActivity myPage) {
        click(myPage, R.id.iv_setting);
        return Robolectric.buildActivity(SettingsActivity.class, next(myPage)).setup().get();
    }

    @Test
    public void noPicModeCacheFeedbackAndLogOut() throws Exception {
        // Logged in so the profile's settings button leads to settings rather than to log-in.
        AVUser me = Seed.loggedIn("小樱");
        Context app = RuntimeEnvironment.getApplication();
        // A 2048-byte file under picasso-cache gives the cache size something nonzero to report
        // and the clear something to delete.
        File cached = new File(app.getCacheDir(), "picasso-cache/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        // Lets the profile page's background loads finish before settings is opened from it.
        Seed.idle();
        SettingsActivity settings = openSettings(myPage);

        // Toggling the switch must update both the in-memory App flag and the saved preference.
        click(settings, R.id.sw);
        assertTrue(App.isNoPicMode());
        assertTrue(SharePreferenceManager.getNoPicMode());

        // Checked before clearing, so the later 0B proves the clear changed the size rather than
        // it being zero already.
        assertNotEquals("0B", text(settings, R.id.tv_cache));
        click(settings, R.id.ll_cleancache);
        assertFalse(cached.exists());
        assertEquals("0B", text(settings, R.id.tv_cache));
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.tv_feedback);
        Intent article = next(settings);
        assertEquals(CircleArticleActivity2017.class.getName(), article.getComponent().getClassName());
        // The feedback button opens one fixed article, identified by this objectId.
        assertEquals("58a4500b61ff4b0058b06b78", article.getStringExtra("objId"));

        // The test button opens the bind-account screen, which must stay open after its loads run.
        click(settings, R.id.btntest);
        BindSNSAccountActivity bind = Robolectric.buildActivity(BindSNSAccountActivity.class, next(settings)).setup().get();
        Seed.idle();
        assertFalse(bind.isFinishing());

        LogOutWatcher watcher = new LogOutWatcher();
        // Registered only around the log-out click so the watcher sees just this event and is not
        // left on the default bus.
        EventBus.getDefault().register(watcher);
        click(settings, R.id.tv_logout);
        EventBus.getDefault().unregister(watcher);
        assertNull(AVUser.getCurrentUser());
        // TRUE rather than merely non-null: the user was already logged out when CollectEvent was
        // posted.
        assertEquals(Boolean.TRUE, watcher.userGone);
        // The trailing space is part of the expected toast text.
        assertEquals("已退出登录 ", ShadowToast.getTextOfLatestToast());
        // Log-out also clears the installation field on the user's stored row, read back fresh by
        // objectId.
        AVObject row = find(new AVQuery<>("_User").whereEqualTo("objectId", me.getObjectId())).get(0);
        assertNull(row.get("installation"));
        // Logged out, my page's settings button leads to the log-in screen instead.
        click(myPage, R.id.iv_setting);
        assertEquals(LoginActivity.class.getName(), next(myPage).getComponent().getClassName());
    }

    @Test
    public void versionCheckFindsTheNewerApk() throws Exception {
        // Saved first so the AndroidApk row can point at it; its bytes are compared with the
        // downloaded file at the end.
        AVFile apk = new AVFile("pracg.apk", "APK-BYTES".getBytes("UTF-8"));
        apk.save();
        // Version 2 is the newer row and carries the apk; downloadTimes starts at 0 so the
        // download must raise it to 1.
        AVObject newest = Seed.row("AndroidApk", "versionCode", 2, "versionName", "1.1", "desp", "修复问题",
                "minVersion", 1, "apk", apk, "downloadTimes", 0);
        // A version 1 row with no apk, so choosing it as newest would leave nothing to download.
        Seed.row("AndroidApk", "versionCode", 1, "versionName", "1.0", "desp", "旧版", "minVersion", 1);

        // The home screen starts UpdateService, which notifies of the newer version.
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        // The home screen's next started service must be UpdateService; Robolectric only records
        // started services, so the test builds and starts it by hand.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 runs the check; Seed.idle then
        // delivers its query so the notification is posted.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Seed.idle();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read by the service's own NOTIFICATION_ID; tapping the notification must open
        // VersionCheckAcativity.
        Notification notification = shadowOf(nm).getNotification(UpdateService.NOTIFICATION_ID);
        assertEquals("有新版本了~点击更新", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VersionCheckAcativity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Settings' check opens the version screen, which downloads the apk and opens the installer.
        Seed.loggedIn("小樱");
        MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        Seed.idle();
        SettingsActivity settings = openSettings(myPage);
        click(settings, R.id.tv_checkUpdate);
        VersionCheckAcativity check = Robolectric.buildActivity(VersionCheckAcativity.class, next(settings)).setup().get();
        Seed.idle();
        // The version screen shows the newer row's desp and versionName beside the installed
        // version, with the update button visible.
        assertEquals("更新内容：\n修复问题", text(check, R.id.tv_desp));
        assertEquals("当前版本：1.0", text(check, R.id.tv_curversion));
        assertEquals("最新版本：1.1", text(check, R.id.tv_newversion));
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_update).getVisibility());

        // The download writes into the external Download folder, so the permission is granted and
        // the folder made before clicking update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        click(check, R.id.btn_update);
        // Polls up to 250 times, 20 ms apart (about five seconds), draining the main looper each
        // round so work posted back from the io thread runs and the install intent gets started.
        // If none starts in time, install stays null and the next line errors.
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) { // the apk is written on an Rx io thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(check).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载进度：100%", text(check, R.id.tv_progress));
        // The apk is saved under Download as pracg2.apk; its bytes must equal the uploaded
        // APK-BYTES.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Download/pracg2.apk");
        assertEquals("APK-BYTES", new String(java.nio.file.Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        // Re-fetched by objectId so the count is the stored value, raised from 0 to 1 by this
        // single download.
        AVObject counted = find(new AVQuery<>("AndroidApk").whereEqualTo("objectId", newest.getObjectId())).get(0);
        assertEquals(1, counted.getInt("downloadTimes"));
    }
}
