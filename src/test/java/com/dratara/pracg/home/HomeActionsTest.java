/*
 * Checks what the newer home screen and the older tabbed MainActivity do when a user acts on them,
 * under Robolectric. setUp clears seed data, the chat client, the network helper and the saved
 * no-pic answers, because these are held in statics that would leak from one test into the next.
 * Most clicks are followed by open, which takes the next started intent, checks its class name and
 * builds that screen from the same intent, so the following click can be made on it.
 */
package com.dratara.pracg.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MainActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.base.App;
import com.dratara.pracg.service.NewMessageFlowService;
import com.dratara.pracg.service.UpdateService;
import com.dratara.pracg.utils.NetworkChangeUtil;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.views.CreateMyGalleryDialog;
import com.dratara.pracg.views.NoPicDialog;

import cn.leancloud.chatkit.LCChatKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the home screen's buttons and menus start, the no-pic mode, the message dot and the
 * services; App's chat open for a logged-in user; the older tabbed home that a push opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @Before
    public void setUp() {
        Seed.reset();
        // The chat client and the network helper keep static state. Resetting it keeps one test's
        // log-in or network answer out of the next.
        AVIMClient.reset();
        NetworkChangeUtil.setIsAsk(false);
        NetworkChangeUtil.setInstance(null);
        resetNoPic();
    }

    /** The preferences object is kept in a static across tests: start each from a fresh install's answers. */
    static void resetNoPic() {
        SharePreferenceManager.setNoPicMode(false);
        SharePreferenceManager.setNeverAskNoPicMode(false);
    }

    @Test
    public void headerButtonsOpenSearchGalleriesAndMyPage() {
        MainActivity2017 home = HomeFeedTest.start();

        // Each click only starts a screen. open checks the started class by its simple name and
        // builds it.
        home.findViewById(R.id.ll_search).performClick();
        open(home, "MainSearchActivity");
        home.findViewById(R.id.iv_album).performClick();
        open(home, "AllGalleryActivity");

        // Logged out, my page offers log-in from its header.
        home.findViewById(R.id.iv_avatar).performClick();
        Activity myPage = open(home, "MyPageActivity");
        myPage.findViewById(R.id.iv_avatar).performClick();
        open(myPage, "LoginActivity");
    }

    @Test
    public void menuOpensTheWikiListsAndSwitchesNoPicMode() {
        MainActivity2017 home = HomeFeedTest.start();
        View menu = home.findViewById(R.id.ll_menu);
        home.findViewById(R.id.iv_menu_main).performClick();
        Seed.idle();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The four wiki buttons are clicked in order, and each must pass its index as the state
        // extra: btn_anim 0, btn_comic 1, btn_real 2, btn_fake 3.
        int[] buttons = {R.id.btn_anim, R.id.btn_comic, R.id.btn_real, R.id.btn_fake};
        for (int state = 0; state < buttons.length; state++) {
            home.findViewById(buttons[state]).performClick();
            Seed.idle();
            Intent wiki = shadowOf(home).getNextStartedActivity();
            assertEquals("WikiActivity", shortName(wiki));
            assertEquals(state, wiki.getIntExtra("state", -1));
        }

        TextView noPic = home.findViewById(R.id.btn_nopic);
        noPic.performClick();
        Seed.idle();
        assertTrue(App.isNoPicMode());
        // The label, leading spaces included, names the mode the button would switch to. After
        // switching to no-pic, it offers the picture mode.
        assertEquals("   有图模式", noPic.getText().toString());
        assertEquals("已切换到无图模式", ShadowToast.getTextOfLatestToast());
        assertEquals("the menu closes", View.GONE, menu.getVisibility());

        // The menu closed after the first switch, so it is opened again before clicking back to
        // picture mode.
        home.findViewById(R.id.iv_menu_main).performClick();
        Seed.idle();
        noPic.performClick();
        assertFalse(App.isNoPicMode());
        assertEquals("   无图模式", noPic.getText().toString());
    }

    @Test
    public void onMobileDataTheNoPicDialogAsksOnceAndSwitchesTheMode() {
        // Robolectric's network is mobile data: the home screen asks whether to go without pictures.
        MainActivity2017 home = HomeFeedTest.start();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof NoPicDialog);
        assertTrue(ask.isShowing());

        // Confirming turns the mode on for this run and also saves it in preferences.
        ask.findViewById(R.id.btn_nopic_confirm).performClick();
        assertFalse(ask.isShowing());
        assertTrue(App.isNoPicMode());
        assertTrue("the choice is saved", SharePreferenceManager.getNoPicMode());

        // Answered once, it is not asked again when the screen comes back.
        Robolectric.buildActivity(MainActivity2017.class, new Intent()).setup();
        Seed.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fabMenuWritesATopicOrCreatesAGallery() throws Exception {
        MainActivity2017 home = HomeFeedTest.start();

        // Logged out, both actions ask for log-in first.
        home.findViewById(R.id.fab).performClick();
        // The fab reveals the bottom menu; picking an action hides it again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom).getVisibility());
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom).getVisibility());
        open(home, "LoginActivity");
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.ll_newalbum).performClick();
        open(home, "LoginActivity");

        // After log-in, the same two actions lead to the topic editor and the create-gallery
        // dialog instead of log-in.
        AVUser me = Seed.loggedIn("小狼");
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        open(home, "TopicEditActivity");

        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.ll_newalbum).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof CreateMyGalleryDialog);
        ((EditText) create.findViewById(R.id.et_gallery_name)).setText("我的相册");
        create.findViewById(R.id.btn_create_gallery_confirm).performClick();
        Seed.idle();

        // The new album is read back with a direct query. The callback fills the list, which is
        // read only after Seed.idle().
        AVQuery<AVObject> query = new AVQuery<>("CircleAlbumClass");
        query.whereEqualTo("user", me);
        final List<AVObject> albums = new ArrayList<>();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                albums.addAll(list);
            }
        });
        Seed.idle();
        assertEquals(1, albums.size());
        assertEquals("我的相册", albums.get(0).getString("name"));
        assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isShowing());
    }

    @Test
    public void startsItsServicesAndANewMessageFlowShowsTheDot() throws Exception {
        AVUser me = Seed.loggedIn("小狼");
        AVUser other = Seed.user("小樱", "secret");
        // An unwatched MessageFlow row addressed to the logged-in user is seeded before the home
        // screen starts.
        Seed.row("MessageFlow", "articleUser", me, "operateUser", other, "isWatch", false);

        MainActivity2017 home = HomeFeedTest.start();
        List<String> started = new ArrayList<>();
        Intent flow = null;
        // Drains every service start the application recorded and keeps the NewMessageFlowService
        // intent. The recorded starts do not run the services, so that intent is used later to run
        // the flow service by hand.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(shortName(next));
            if (shortName(next).equals("NewMessageFlowService")) {
                flow = next;
            }
        }
        assertTrue(started.toString(), started.containsAll(Arrays.asList(
                UpdateService.class.getSimpleName(), NewMessageFlowService.class.getSimpleName())));

        View dot = home.findViewById(R.id.v_dot);
        assertEquals(View.GONE, dot.getVisibility());
        // Running the service with its own start intent makes the dot visible and sets the app's
        // flag.
        Robolectric.buildService(NewMessageFlowService.class, flow).create().startCommand(0, 1);
        Seed.idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(App.getApp().isHasNewMessageFlow());
    }

    @Test
    public void appOpensChatForALoggedInUser() {
        // The App of this test was created before anyone logged in; a start with a saved log-in is
        // the same entry point, App.onCreate, on a fresh App.
        AVUser me = Seed.loggedIn("小狼");
        App fresh = new App();
        // attachBaseContext is protected, so reflection gives the bare App a base context before
        // onCreate, the same order the framework uses.
        ReflectionHelpers.callInstanceMethod(fresh, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        fresh.onCreate();
        Seed.idle();

        assertEquals(me.getObjectId(), LCChatKit.getInstance().getCurrentUserId());
        // The chat log-in is confirmed through its log line under the tag "cloud".
        assertTrue(ShadowLog.getLogsForTag("cloud").stream().anyMatch(l -> "IM登陆成功".equals(l.msg)));
    }

    @Test
    public void pushOpenedHomeShowsItsFiveTabs() {
        // The older home is built with an empty intent, and its tab titles are read in tab order.
        MainActivity old = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Seed.idle();
        TabLayout tabs = old.findViewById(R.id.tpi_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("圈子", "动画", "漫画", "虚拟人物", "现实人物"), titles);
    }

    // ---- helpers ----

    /** Checks that the last click started this screen and builds it with that intent. */
    private static Activity open(Activity from, String screen) {
        // Takes the next recorded start, so each call checks one start. A missing start fails with
        // the expected screen's name.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen + " not started", next);
        assertEquals(screen, shortName(next));
        try {
            // The class comes from the intent's component and is built with that same intent, so
            // its extras reach the new screen.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screenActivity = Robolectric.buildActivity(cls, next).setup().get();
            Seed.idle();
            return screenActivity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String shortName(Intent intent) {
        // The greedy pattern strips everything up to the last dot, so
        // com.dratara.pracg.activity.LoginActivity becomes LoginActivity.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
