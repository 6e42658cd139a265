/*
 * Drives another user's profile screen through Robolectric. Each test seeds backend rows with Seed
 * and reaches the profile the way a user would, from a feed author row or a follower row. It then
 * clicks buttons and checks both the labels on screen and the _Followee and MessageFlow rows the
 * clicks wrote. Seed.idle follows every click so that background saves and queries finish before
 * anything is asserted. Screens builds every new screen from the intent the previous screen
 * actually fired.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryActivity;
import com.dratara.pracg.activity.mypage.FollowActivity;
import com.dratara.pracg.activity.mypage.FollowerActivity;
import com.dratara.pracg.chat.activity.ChatRoomActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.leancloud.chatkit.utils.LCIMConstants;

/** Another user's page, reached from their topic on the home feed, and the follow lists. */
@RunWith(RobolectricTestRunner.class)
public class OtherPageTest {

    @Before
    public void setUp() {
        // Each test starts from the state Seed.reset sets up; the assertions below read the first
        // followee and the first follow message, so rows left by an earlier test could make them
        // read the wrong row.
        Seed.reset();
    }

    /** Home feed with one topic by the author; a tap on its author row opens their page. */
    private static OtherPageActivity openAuthorPage(AVUser author) throws Exception {
        // The feed entry is seeded in two rows: the topic itself, then a TRCircleArticle that
        // points at it with istop 0, the topic's creation time as lastreply and a fixed Tag
        // reference.
        AVObject article = Seed.row("CircleArticle", "title", "三笠的围巾", "content", "<p>红色</p>", "type", "普通",
                "author", author, "reply", 0, "admire", 0, "collect", 0, "image", new JSONArray());
        Seed.row("TRCircleArticle", "target", article, "istop", 0, "lastreply", article.getCreatedAt(),
                "tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
        MainActivity2017 home = Screens.home();
        // The author's name is looked up on the laid-out home screen, and the click goes to its
        // enclosing rl_bottom view rather than to the text itself; if the name shows twice, the
        // first visible one in view order is used.
        Screens.ancestor(Screens.withText(home, author.getUsername()), R.id.rl_bottom).performClick();
        // Screens.next fails the test if the click started nothing or started another screen.
        return Screens.next(home, OtherPageActivity.class);
    }

    private static String text(android.app.Activity screen, int id) {
        // Assumes the id names a TextView on this screen; an absent id ends in a
        // NullPointerException, not an assertion message.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<AVObject> followees(AVUser of) {
        // Reads _Followee rows straight from the backend, so the checks cover what the follow
        // button saved, not only what the screen shows.
        return Screens.find(new AVQuery<>("_Followee").whereEqualTo("user", of));
    }

    @Test
    public void followsAndUnfollowsAndOpensTheirGalleriesAndChat() throws Exception {
        AVUser ta = Seed.user("阿尔敏", "secret");
        // An album owned by the author, whose name is looked for later on the gallery screen
        // opened from the profile.
        Seed.row("CircleAlbumClass", "user", ta, "name", "海的那边", "status", 1, "piccount", 3, "type", 0);
        // Logging in after the author and album are created makes the viewer the current user when
        // the profile opens.
        AVUser me = Seed.loggedIn("艾伦");
        OtherPageActivity page = openAuthorPage(ta);
        assertEquals("阿尔敏", text(page, R.id.tv_username));
        assertEquals("关注", text(page, R.id.tv_editself));
        // Before any click the viewer follows nobody and the author has no followers, so the count
        // reads 0.
        assertEquals("0", text(page, R.id.tv_follower));

        page.findViewById(R.id.ll_editself).performClick();
        Seed.idle();
        assertEquals("取消关注", text(page, R.id.tv_editself));
        // After one follow, the first _Followee row of the viewer must point at the author.
        assertEquals(ta.getObjectId(), followees(me).get(0).getAVObject("followee").getObjectId());
        // A follow also writes a MessageFlow row of type follow, with the author as articleUser
        // and the viewer as operateUser.
        AVObject news = Screens.find(new AVQuery<>("MessageFlow").whereEqualTo("type", "follow")).get(0);
        assertEquals(ta.getObjectId(), news.getAVObject("articleUser").getObjectId());
        assertEquals(me.getObjectId(), news.getAVObject("operateUser").getObjectId());

        // The same button toggles back: the label returns, a toast confirms, and the viewer's
        // _Followee rows are gone.
        page.findViewById(R.id.ll_editself).performClick();
        Seed.idle();
        assertEquals("关注", text(page, R.id.tv_editself));
        assertEquals("取消关注成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(followees(me).isEmpty());

        page.findViewById(R.id.ll_gallery).performClick();
        MyGalleryActivity galleries = Screens.next(page, MyGalleryActivity.class);
        assertEquals("TA的图集", text(galleries, R.id.tv_title));
        assertTrue(Screens.texts(galleries).toString(), Screens.texts(galleries).contains("海的那边"));

        page.findViewById(R.id.ll_message).performClick();
        // Only the chat intent is checked, not the chat screen: its peer id extra must be the
        // author's objectId.
        assertEquals(ta.getObjectId(), Screens.started(page, ChatRoomActivity.class).getStringExtra(LCIMConstants.PEER_ID));
    }

    @Test
    public void ownIdRedirectsAndLoggedOutIsSentToLogin() throws Exception {
        AVUser me = Seed.loggedIn("艾伦");
        OtherPageActivity own = openAuthorPage(me);
        // Opening one's own id starts MyPageActivity and finishes the profile.
        Screens.started(own, MyPageActivity.class);
        assertTrue(own.isFinishing());

        AVUser.logOut();
        OtherPageActivity page = openAuthorPage(me);
        // After logout the username slot shows a login prompt instead of a name.
        assertEquals("请登录~", text(page, R.id.tv_username));
        page.findViewById(R.id.ll_editself).performClick();
        // started() consumes the login intent, so any later start would be the next one read.
        Screens.started(page, LoginActivity.class);
        page.findViewById(R.id.ll_message).performClick();
        // The message button starts nothing while logged out.
        assertEquals(null, org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void followListsShowWhoFollowsAndUnfollowFromMyList() throws Exception {
        AVUser ta = Seed.user("阿尔敏", "secret");
        AVUser tb = Seed.user("三笠", "secret");
        AVUser me = Seed.loggedIn("艾伦");
        // Follows are made through the SDK, not the screen: the viewer follows both users and one
        // follows back, so that user shows in both of the viewer's lists; the null callbacks leave
        // the waiting to Seed.idle.
        me.followInBackground(ta.getObjectId(), null);
        me.followInBackground(tb.getObjectId(), null);
        ta.followInBackground(me.getObjectId(), null);
        Seed.idle();

        MainActivity2017 home = Screens.home();
        home.findViewById(R.id.iv_avatar).performClick();
        MyPageActivity myPage = Screens.next(home, MyPageActivity.class);
        myPage.findViewById(R.id.ll_followee).performClick();
        FollowActivity mine = Screens.next(myPage, FollowActivity.class);
        assertEquals("关注的人", text(mine, R.id.tv_title));
        List<String> texts = Screens.texts(mine);
        assertTrue(texts.toString(), texts.contains("阿尔敏") && texts.contains("三笠"));
        // Screens.row climbs from the name to its list row, so the unfollow button clicked belongs
        // to that same entry.
        Screens.row(Screens.withText(mine, "三笠")).findViewById(R.id.tv_unfollow).performClick();
        Seed.idle();
        // Two follows minus one unfollow leaves one row, and the entry leaves the list without the
        // screen being reopened.
        assertEquals(1, followees(me).size());
        assertTrue(Screens.texts(mine).toString(), !Screens.texts(mine).contains("三笠"));

        myPage.findViewById(R.id.ll_follower).performClick();
        FollowerActivity fans = Screens.next(myPage, FollowerActivity.class);
        assertEquals("我的粉丝", text(fans, R.id.tv_title));
        Screens.row(Screens.withText(fans, "阿尔敏")).performClick();
        OtherPageActivity taPage = Screens.next(fans, OtherPageActivity.class);
        // The viewer still follows this user, so their profile opens with the unfollow label
        // already shown.
        assertEquals("取消关注", text(taPage, R.id.tv_editself));

        // Their lists: who they follow, without unfollow buttons.
        taPage.findViewById(R.id.ll_followee).performClick();
        FollowActivity theirs = Screens.next(taPage, FollowActivity.class);
        assertEquals("TA的关注", text(theirs, R.id.tv_title));
        texts = Screens.texts(theirs);
        assertTrue(texts.toString(), texts.contains("艾伦") && !texts.contains("取消关注"));
        taPage.findViewById(R.id.ll_follower).performClick();
        // Their follower list is checked by title only.
        assertEquals("TA的粉丝", text(Screens.next(taPage, FollowerActivity.class), R.id.tv_title));
    }
}
