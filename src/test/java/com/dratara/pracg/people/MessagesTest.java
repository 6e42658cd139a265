/*
 * Checks two ways news reaches the logged-in user. In the first, one user follows another, the
 * followed user sends a status to followers, and the inbox shows it with the sender's name first.
 * In the second, home starts NewMessageFlowService, which the test runs by hand, and the main
 * looper's clock is moved 61 seconds at a time so a timed check can run. The home dot stays hidden
 * for the user's own rows and already watched rows. It lights for the message that another user's
 * reply writes, and goes out after my page is opened and home is resumed.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AllArticleCommentReplyActivity;
import com.dratara.pracg.activity.EditCommentActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MessageActivity;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.service.NewMessageFlowService;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Messages: the inbox of statuses from the people I follow, and the new-message dot on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    /**
     * Switching user goes through a logout and a background login, idled so the new current user
     * is set before the next step. The callback is null because only the resulting state matters.
     */
    private static void logIn(String name) {
        AVUser.logOut();
        AVUser.logInInBackground(name, "secret", null);
        Seed.idle();
    }

    @Test
    public void inboxShowsTheStatusesOfWhomIFollow() {
        // Both users log in in turn, so the last one, the follower, ends up as the current user.
        AVUser ta = Seed.loggedIn("阿尔敏");
        AVUser me = Seed.loggedIn("艾伦");
        me.followInBackground(ta.getObjectId(), null);
        Seed.idle();
        // The status must be sent while the followed user is current.
        logIn("阿尔敏");
        Map<String, Object> data = new HashMap<>();
        data.put("message", "发表了话题");
        // The data map carries the "message" text that the inbox later shows after the sender's
        // name.
        AVStatus status = new AVStatus();
        status.setData(data);
        AVStatus.sendStatusToFollowersInBackgroud(status, null);
        Seed.idle();
        logIn("艾伦");

        // Started from the application context rather than from another screen.
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        // The inbox is read after btn is clicked. tv then holds the sender's name, a space, and
        // the message.
        inbox.findViewById(R.id.btn).performClick();
        Seed.idle();
        String shown = ((TextView) inbox.findViewById(R.id.tv)).getText().toString();
        assertTrue(shown, shown.startsWith("阿尔敏 ") && shown.contains("发表了话题"));
    }

    @Test
    public void unwatchedMessagesLightTheHomeDotUntilMyPageIsOpened() throws Exception {
        AVUser ta = Seed.user("阿尔敏", "secret");
        AVUser me = Seed.loggedIn("艾伦");
        ActivityController<MainActivity2017> controller = Robolectric.buildActivity(MainActivity2017.class).setup();
        MainActivity2017 home = controller.get();
        Intent started;
        // Home may start more than one service. The loop skips intents until it reaches
        // NewMessageFlowService's.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(NewMessageFlowService.class.getName()));
        // Robolectric records started services without running them, so the service is created and
        // given a start command with the same intent.
        Robolectric.buildService(NewMessageFlowService.class, started).create().startCommand(0, 1);
        Seed.idle();
        View dot = home.findViewById(R.id.v_dot);
        assertEquals(View.GONE, dot.getVisibility());

        // My own action and watched rows are no news.
        Seed.row("MessageFlow", "type", "like", "operateUser", me, "articleUser", me, "isWatch", false);
        Seed.row("MessageFlow", "type", "like", "operateUser", ta, "articleUser", me, "isWatch", true);
        // Moves the main looper's clock past a minute so a timed check runs. Neither of the two
        // rows above counts as news, so the dot stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, dot.getVisibility());
        // Another user replies under my topic: the message that reply writes is news at the next check.
        AVObject topic = Seed.row("CircleArticle", "title", "城墙", "author", me, "group", Seed.row("CircleGroup", "name", "兵团"));
        AVObject comment = Seed.row("CircleComment", "content", "<p>开篇</p>", "article", topic, "author", me);
        Seed.row("CircleComment", "content", "<p>补充</p>", "article", topic, "author", me, "parent_id", comment);
        // Logged in as the other user so the reply is theirs, not mine.
        logIn("阿尔敏");
        AllArticleCommentReplyActivity.start(home, comment.getObjectId());
        AllArticleCommentReplyActivity replies = Screens.next(home, AllArticleCommentReplyActivity.class);
        RecyclerView rows = ((PullToRefreshRecyclerView) replies.findViewById(R.id.ptrrecyclerview)).getRefreshableView();
        // Child 1 of the reply list is the row whose reply button is pressed.
        rows.getChildAt(1).findViewById(R.id.tv_reply).performClick();
        Seed.idle();
        // The reply button starts the editor for a result. Robolectric only records that start, so
        // the editor is built from the recorded intent.
        EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class,
                shadowOf(replies).getNextStartedActivityForResult().intent).setup().get();
        Seed.idle();
        ((RichTextEditor) edit.findViewById(R.id.richeditor)).setText("说得对");
        // Publishing the reply is what writes my MessageFlow row; the test seeds none for it.
        edit.findViewById(R.id.tv_publish).performClick();
        Seed.idle();
        logIn("艾伦");
        // Back as me, a second 61-second step lets the check find the new row and light the dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertTrue(App.getApp().isHasNewMessageFlow());

        home.findViewById(R.id.iv_avatar).performClick();
        Screens.next(home, MyPageActivity.class);
        // Opening my page clears the flag at once. The dot is checked only after home has been
        // paused and resumed.
        assertFalse(App.getApp().isHasNewMessageFlow());
        controller.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
