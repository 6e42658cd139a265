/*
 * Covers the share sheet on a feed topic and two ways a notification appears: a reply pushed to
 * the author's installation, and a broadcast using the app's push action. Copy link is checked
 * through the clipboard and a toast. Each external share target is checked by a log line
 * containing "declined" under that library's tag. Notification tests read the NotificationManager
 * shadow and the intent saved in each notification's PendingIntent, which tells which screen a tap
 * opens. A loopback HttpServer serves the author's avatar during the share test.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.MainActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.chat.service.PushManager;
import com.dratara.pracg.utils.UserOperation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** Share from a topic on the home feed, and pushes: to another user's installation, and the app's push broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SharePushTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    /**
     * True once any line logged under the tag contains "declined"; the share test takes that as
     * the sign that its request reached that tag's library.
     */
    private static boolean logged(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains("declined")) {
                return true;
            }
        }
        return false;
    }

    /** Taps the share icon of the feed's topic and then the named target of the bottom sheet. */
    private static void share(MainActivity2017 home, String target) {
        // The sheet must be showing before a target is tapped and closed afterwards, so every
        // target checked here dismisses it.
        home.findViewById(R.id.iv_share_circle).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Screens.withText(sheet.getWindow().getDecorView(), target).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void shareTargetsReachTheirAppsAndCopyLinkFillsTheClipboard() throws Exception {
        // The author's avatar is the shared picture; it is served on this machine's loopback.
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bitmap is PNG-encoded once, and the same bytes answer every request whatever path is
        // asked.
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free port, read back with getAddress() to build the icon
        // URL; binding to loopback keeps the server off other interfaces.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Declaring the exact byte length makes the server send a fixed-length body, ended
                // by closing the stream below.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        try {
            // The author is saved with save() directly so that the icon field, pointing at the
            // local server, is stored with the user.
            AVUser author = new AVUser();
            author.setUsername("阿尔敏");
            author.setPassword("secret");
            author.put("icon", "http://" + InetAddress.getLoopbackAddress().getHostName() + ":"
                    + server.getAddress().getPort() + "/armin.png");
            author.save();
            AVObject article = Seed.row("CircleArticle", "title", "海的那边", "content", "<p>蓝</p>", "type", "普通",
                    "author", author, "reply", 0, "admire", 0, "collect", 0, "image", new JSONArray());
            Seed.row("TRCircleArticle", "target", article, "istop", 0, "lastreply", article.getCreatedAt(),
                    "tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
            MainActivity2017 home = Screens.home();

            share(home, "复制链接");
            ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy link puts a title line and an article URL ending in the topic's objectId on the
            // clipboard.
            assertEquals("分享文章《海的那边》\nhttp://www.share-site.example/web/ArticleDetails.aspx?id=" + article.getObjectId(),
                    clipboard.getText().toString());
            assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

            share(home, "QQ");
            // This target's log line is checked at once, with no waiting.
            assertTrue(logged("Tencent"));
            share(home, "微信好友");
            share(home, "新浪微博");
            // The other two targets log later, so this polls up to 50 times, 100 ms apart (about 5
            // seconds in all), idling each round until both tags have logged.
            for (int i = 0; i < 50 && !(logged("WXApi") && logged("WeiboShareSDK")); i++) {
                Thread.sleep(100);
                Seed.idle();
            }
            assertTrue(logged("WXApi"));
            assertTrue(logged("WeiboShareSDK"));
            // The sheet from the last share is closed too.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The PendingIntent shadow returns the intent a tap on the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aReplyIsPushedToTheAuthorsInstallation() throws Exception {
        AVUser ta = Seed.loggedIn("阿尔敏");
        PushManager.getInstance().saveInstallation();
        // Saving the installation while logged in links it to the user: the user's installation
        // pointer, fetched with include, must be this installation, and its channels must hold the
        // user's objectId.
        Seed.idle();
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        assertEquals(installation.getObjectId(), Screens.find(new com.avos.avoscloud.AVQuery<>("_User")
                .whereEqualTo("objectId", ta.getObjectId()).include("installation")).get(0).getAVObject("installation").getObjectId());
        assertTrue(installation.getList("channels").contains(ta.getObjectId()));

        AVUser.logOut();
        // The reply comes from a second user, so the push goes from someone else to the author.
        Seed.loggedIn("艾伦");
        // The author's objectId and the title passed here reappear in the notification checked
        // below; the empty callbacks leave the outcome to be read from that notification.
        UserOperation.commentArticleToMessage("c1", "CircleComment", "a1", "CircleArticle", "<p>好</p>",
                ta.getObjectId(), "城墙", new UserOperation.OnHandle() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(String err) {
                    }
                });
        Seed.idle();
        Notification push = notifications().get(0);
        assertEquals("@艾伦 回复了您的帖子 城墙", shadowOf(push).getContentText().toString());
        // Tapping the reply notification opens MyPageActivity.
        assertEquals(MyPageActivity.class.getName(), opens(push).getComponent().getClassName());
    }

    private static void broadcast(String type, String value) throws Exception {
        // The payload the push receiver reads: JSON under the com.avos.avoscloud.Data extra, with
        // alert as the text shown, type choosing the screen, and value as that screen's argument.
        JSONObject data = new JSONObject().put("alert", "新活动").put("type", type).put("value", value)
                .put("action", "com.dratara.pracgpush");
        // setPackage limits the broadcast to this app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dratara.pracgpush")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.avos.avoscloud.Data", data.toString()));
        Seed.idle();
    }

    @Test
    public void pushBroadcastOpensTheScreenItsTypeNames() throws Exception {
        broadcast("article", "a1");
        Notification push = notifications().get(0);
        assertEquals("新活动", shadowOf(push).getContentText().toString());
        Intent article = opens(push);
        assertEquals(CircleArticleActivity2017.class.getName(), article.getComponent().getClassName());
        // For type article, the value arrives as the objId extra of CircleArticleActivity2017.
        assertEquals("a1", article.getStringExtra("objId"));

        broadcast("web", "https://www.share-site.example/event");
        Intent web = opens(notifications().get(0));
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // For type web, the value arrives unchanged as the url extra of WebviewActivity.
        assertEquals("https://www.share-site.example/event", web.getStringExtra("url"));

        broadcast("other", "x");
        // Three broadcasts leave a single notification, so each post reused the same one, and
        // get(0) above read the latest each time.
        assertEquals(1, notifications().size());

        // The channel's target, the older tabbed home, runs with its five tabs.
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Seed.idle();
        // The tabbed home is built straight from its class here, and must show its five tabs.
        assertEquals(5, ((TabLayout) tabs.findViewById(R.id.tpi_main)).getTabCount());
    }
}
