/*
 * Opens my page from the home avatar and checks what it shows and where its entries lead. The
 * first test seeds one MessageFlow row of each kind from another user to me, plus one of my own.
 * It reads the text each kind is shown as, checks that rows from others are then marked watched,
 * and follows the follower row to that user's page. The second test checks the follow counts and
 * the header entries, and that a logged-out user is sent to login from each entry. The third
 * follows 25 users, so the followee list needs a second page, loaded by an upward drag.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.activity.mypage.FollowActivity;
import com.dratara.pracg.activity.mypage.FollowerActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.chat.activity.ChatActivity;
import com.dratara.pracg.home.HomeFeedTest;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My page, reached from the home screen's avatar: the message flow and the header's entries. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    /**
     * Reached through the avatar click as a user would reach it. Screens.next gives back the page
     * that click started.
     */
    private static MyPageActivity openMyPage() {
        MainActivity2017 home = Screens.home();
        home.findViewById(R.id.iv_avatar).performClick();
        return Screens.next(home, MyPageActivity.class);
    }

    @Test
    public void showsEveryKindOfMessageAndMarksThemWatched() throws Exception {
        AVUser ta = Seed.user("阿尔敏", "secret");
        AVUser me = Seed.loggedIn("艾伦");
        // A plain comment on my topic. It shows as "评论： " followed by the message with its
        // paragraph tags stripped.
        Seed.row("MessageFlow", "type", "comment", "operateUser", ta, "articleUser", me, "articleTitle", "巨人之谜",
                "message", "<p>写得好</p>", "commentId", "c1", "commentClass", "CircleComment", "target", "a1");
        // A reply to my comment under someone else's topic. Because parentUser is me, it shows as
        // "回复@" plus my name, ": " and the text, with the parent comment's text as a separate line
        // starting ": ".
        Seed.row("MessageFlow", "type", "comment", "operateUser", ta, "articleUser", ta, "articleTitle", "城墙",
                "message", "<p>同意</p>", "commentId", "c2", "commentClass", "CircleComment", "target", "a2",
                "parentCommentId", "c0", "parentContent", "<p>我的看法</p>", "parentUser", me);
        // A like row shows as a like of the article, and the love row below shows as a collect.
        Seed.row("MessageFlow", "type", "like", "operateUser", ta, "articleUser", me, "articleTitle", "巨人之谜", "target", "a1");
        Seed.row("MessageFlow", "type", "love", "operateUser", ta, "articleUser", me, "articleTitle", "巨人之谜", "target", "a1");
        // An at row without commentId is a mention in the article and names its title. The next
        // row, with commentId and a message, is a mention in a comment followed by that text.
        Seed.row("MessageFlow", "type", "at", "operateUser", ta, "articleUser", me, "articleTitle", "调查兵团", "target", "a3");
        Seed.row("MessageFlow", "type", "at", "operateUser", ta, "articleUser", me, "articleTitle", "调查兵团", "target", "a3",
                "commentId", "c3", "commentClass", "CircleComment", "message", "<p>快来看</p>");
        // A follow row needs no article fields.
        Seed.row("MessageFlow", "type", "follow", "operateUser", ta, "articleUser", me);
        // What I did myself is not news to me.
        Seed.row("MessageFlow", "type", "like", "operateUser", me, "articleUser", me, "articleTitle", "自赞", "target", "a1");

        MyPageActivity page = openMyPage();
        // Each check below passes the whole list as its message, so a failure shows everything
        // that was on screen.
        List<String> texts = Screens.texts(page);

        assertTrue(texts.toString(), texts.contains("艾伦"));
        assertTrue(texts.toString(), texts.contains("评论： 写得好"));
        assertTrue(texts.toString(), texts.contains("回复@艾伦: 同意") && texts.contains(": 我的看法"));
        assertTrue(texts.toString(), texts.contains("赞了你的文章"));
        assertTrue(texts.toString(), texts.contains("收藏了你的文章"));
        assertTrue(texts.toString(), texts.contains("在文章《调查兵团》提到了您"));
        assertTrue(texts.toString(), texts.contains("在评论中提到了您： 快来看"));
        assertTrue(texts.toString(), texts.contains("关注了你"));
        assertFalse(texts.toString(), texts.contains("自赞"));

        // Every row made by another user must now have isWatch set. My own row is left out of the
        // check.
        AVQuery<AVObject> unwatched = new AVQuery<>("MessageFlow");
        unwatched.whereNotEqualTo("operateUser", me);
        for (AVObject row : Screens.find(unwatched)) {
            assertTrue(row.getString("type"), row.getBoolean("isWatch"));
        }
        assertFalse(App.getApp().isHasNewMessageFlow());

        // The new follower's row opens their page.
        Screens.ancestor(Screens.withText(page, "阿尔敏"), R.id.ll_operateuser).performClick();
        assertEquals(ta.getObjectId(), Screens.started(page, OtherPageActivity.class).getStringExtra("id"));
    }

    @Test
    public void headerOpensMyListsAndSendsTheLoggedOutToLogin() throws Exception {
        AVUser ta = Seed.user("阿尔敏", "secret");
        AVUser me = Seed.loggedIn("艾伦");
        // Each user follows the other once, so both the followee and follower counts read 1.
        ta.followInBackground(me.getObjectId(), null);
        me.followInBackground(ta.getObjectId(), null);
        Seed.idle();

        MyPageActivity page = openMyPage();
        List<String> texts = Screens.texts(page);
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.tv_follow)).getText().toString());
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.tv_follower)).getText().toString());
        assertTrue(texts.toString(), texts.contains("编辑个人资料"));

        // Each header entry is clicked in turn and must start its own screen. Only the topic
        // screen is opened, to check its title.
        page.findViewById(R.id.ll_topic).performClick();
        assertEquals("我的话题", ((android.widget.TextView) Screens.next(page, MyTopicActivity.class)
                .findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.ll_followee).performClick();
        Screens.started(page, FollowActivity.class);
        page.findViewById(R.id.ll_follower).performClick();
        Screens.started(page, FollowerActivity.class);
        page.findViewById(R.id.ll_message).performClick();
        Screens.started(page, ChatActivity.class);

        AVUser.logOut();
        // After logout the page is opened again from a new home screen and shows the login prompt.
        MyPageActivity loggedOut = openMyPage();
        texts = Screens.texts(loggedOut);
        assertTrue(texts.toString(), texts.contains("请登录~") && texts.contains("去登录"));
        // Each of these entries, settings included, must start LoginActivity instead of its own
        // screen.
        for (int id : new int[]{R.id.ll_followee, R.id.ll_follower, R.id.ll_message, R.id.ll_topic, R.id.iv_setting}) {
            loggedOut.findViewById(id).performClick();
            Screens.started(loggedOut, LoginActivity.class);
        }
        // The message list stays visible even when logged out.
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.recycerview).getVisibility());
    }

    @Test
    public void pullUpLoadsFolloweesBeyondTheFirstPage() throws Exception {
        // 25 followees are more than the first page of 20 holds, so 5 of them must come from a
        // second page.
        AVUser[] others = new AVUser[25];
        for (int i = 0; i < others.length; i++) {
            others[i] = Seed.user("同学" + i, "secret");
        }
        AVUser me = Seed.loggedIn("艾伦");
        for (AVUser ta : others) {
            me.followInBackground(ta.getObjectId(), null);
        }
        Seed.idle();

        MyPageActivity page = openMyPage();
        page.findViewById(R.id.ll_followee).performClick();
        FollowActivity follow = Screens.next(page, FollowActivity.class);
        PullToRefreshListView ptr = follow.findViewById(R.id.ptrlistview);
        ListView rows = ptr.getRefreshableView();
        assertEquals(20, rows.getAdapter().getCount());

        Screens.texts(follow); // lays the whole first page out, so the list is at its end
        // A negative dy pulls up. Afterwards the adapter holds 20 + 5 = 25 rows, every followee.
        HomeFeedTest.drag(ptr, -800);
        assertEquals(25, rows.getAdapter().getCount());
    }
}
