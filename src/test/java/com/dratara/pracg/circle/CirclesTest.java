/*
 * Robolectric tests seed circle categories, circles, tags, topics and memberships, then open the
 * circle screens and check the texts shown, list sizes, paging and the intents started. The
 * circle, circleWithTag and article helpers build rows with the fields these screens read, and
 * CommentsAndMineTest reuses them. Screens are opened either from the old tabbed MainActivity,
 * whose first page is the circle tab, or from the intent CircleDetailsActivity.start records.
 * After each build or click, settle runs pending work so queries land before assertions. Ui's
 * page, showPage, relayout and pullUp helpers reach into pagers and pull-to-refresh lists.
 */
package com.dratara.pracg.circle;

import static com.dratara.pracg.circle.Ui.assertShows;
import static com.dratara.pracg.circle.Ui.next;
import static com.dratara.pracg.circle.Ui.rows;
import static com.dratara.pracg.circle.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.CircleDetailsActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity;
import com.dratara.pracg.activity.MemberActivity;
import com.dratara.pracg.activity.MoreCircleActivity;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** Circles: the circle tab, more circles, joining a circle, a circle's topics and members. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

    /**
     * Rebuilt in setUp for each test: the owner and author of the seeded circles and topics, and
     * the anime category they belong to.
     */
    private AVUser author;
    private AVObject animeClass;

    @Before
    public void setUp() throws Exception {
        Seed.reset();
        author = Seed.user("小樱", "secret");
        animeClass = Seed.row("CircleGroupClass", "name", "动画圈子");
    }

    /**
     * Saves an approved circle (the pending one seeded in the more-circles test is left out of
     * lists) with an empty banner and logo, an introduction of the name plus a fixed suffix, and
     * hot_value, which ranks circles.
     */
    static AVObject circle(String name, int hot, AVObject groupClass, AVUser owner) throws Exception {
        return Seed.row("CircleGroup", "name", name, "banner", "", "verify", "审核通过", "hot_value", hot,
                "groupclass", groupClass, "introduction", name + "的简介", "owner", owner, "logo", "");
    }

    /** A circle as the app keeps it: the group, and the tag of the same label its topics hang on. */
    static AVObject circleWithTag(String name, int hot, AVObject groupClass, AVUser owner) throws Exception {
        // The tag's label must equal the circle name; topics attach to the tag rather than the
        // group, as the TRCircleArticle rows in the details tests show.
        Seed.row("Tag", "label", name);
        return circle(name, hot, groupClass, owner);
    }

    /**
     * Without a group argument, each call saves a new default CircleGroup row to hang the topic
     * on.
     */
    static AVObject article(String title, AVUser author, String type) throws Exception {
        return article(title, author, type, Seed.row("CircleGroup", "name", "默认圈"));
    }

    /**
     * Saves a normal, unpinned topic with HTML content of the title plus a fixed suffix, an empty
     * image array, hot_value 1 and zeroed counters; type is the label the essence filters look at.
     */
    static AVObject article(String title, AVUser author, String type, AVObject group) throws Exception {
        return Seed.row("CircleArticle", "group", group, "title", title, "content", "<p>" + title + "的正文</p>", "status", "正常",
                "type", type, "istop", "不置顶", "image", new JSONArray(), "author", author, "hot_value", 1,
                "reply", 0, "admire", 0, "collect", 0);
    }

    /** The old tabbed home (opened by a push) shows the circle tab first. */
    private MainActivity startTabbedHome() {
        // settle lets the circle tab's queries finish before its pages are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static View circleTab(MainActivity main) {
        // Page 0 of the main pager is the circle tab.
        return Ui.page((ViewPager) main.findViewById(R.id.vp_main), 0);
    }

    /** The intent CircleDetailsActivity.start fires, from any screen. */
    private static Intent detailsIntent(AVObject group) {
        // Any plain activity can be the caller; only the intent it records is used, so each test
        // builds the details screen from the exact extras start puts in.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CircleDetailsActivity.start(caller, group.getObjectId());
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void circleTabListsTopicsAndHotCirclesAndOpensThem() throws Exception {
        // Hot values run 10 to 50, so 圈子5 is hottest and 圈子1, at 10, is fifth and must be left out
        // of the four shown.
        for (int i = 1; i <= 5; i++) {
            circleWithTag("圈子" + i, i * 10, animeClass, author);
        }
        AVObject topic = article("第一个话题", author, "精华");

        MainActivity main = startTabbedHome();
        View tab = circleTab(main);
        assertShows(tab, "第一个话题", "第一个话题的正文", "小樱", "圈子5", "圈子4", "圈子3", "圈子2");
        assertFalse("only the four hottest", Ui.texts(tab).contains("圈子1"));

        ListView list = Ui.find(tab, PullToRefreshListView.class).getRefreshableView();
        // Position 1 rather than 0 because row 0 of this list is a header, so the single topic
        // sits at 1.
        list.performItemClick(null, 1, 0);
        CircleArticleActivity2017 read = next(main, CircleArticleActivity2017.class);
        assertEquals(topic.getObjectId(), read.getIntent().getStringExtra("objId"));

        // The first hot-circle slot holds the hottest circle, so the details title reads 圈子5.
        tab.findViewById(R.id.iv_hot_circle_01).performClick();
        CircleDetailsActivity details = next(main, CircleDetailsActivity.class);
        assertEquals("圈子5", String.valueOf(((CollapsingToolbarLayout) details.findViewById(R.id.collapsing_toolbar)).getTitle()));
    }

    @Test
    public void moreCirclesListsEachCategoryWithItsSubscribers() throws Exception {
        // Two categories with two approved circles each, one pending circle that must not appear,
        // and one membership in 火影圈 giving its 1人订阅.
        AVObject comicClass = Seed.row("CircleGroupClass", "name", "漫画圈子");
        AVObject naruto = circle("火影圈", 5, animeClass, author);
        AVObject onePiece = circle("海贼圈", 4, animeClass, author);
        circle("漫画圈", 3, comicClass, author);
        circle("灌篮圈", 2, comicClass, author);
        Seed.row("CircleGroup", "name", "待审核圈", "verify", "审核中", "groupclass", animeClass, "hot_value", 9);
        Seed.row("CircleGroup_UserRelation", "group", naruto, "user", author);

        MainActivity main = startTabbedHome();
        circleTab(main).findViewById(R.id.tv_hot_circle_more).performClick();
        MoreCircleActivity more = next(main, MoreCircleActivity.class);
        ViewPager pager = more.findViewById(R.id.vp_hot_home_page);
        assertEquals("动画", String.valueOf(pager.getAdapter().getPageTitle(0)));

        // The header shows the four hottest approved circles of all kinds; the list only this kind's.
        View anime = Ui.page(pager, 0);
        assertShows(anime, "火影圈", "1人订阅", "海贼圈", "0人订阅", "漫画圈", "灌篮圈");
        assertFalse(Ui.texts(anime).contains("待审核圈"));
        ListView list = Ui.find(anime, PullToRefreshListView.class).getRefreshableView();
        // One header row plus the two anime circles; the comic page likewise has 1 + 2.
        assertEquals(1 + 2, list.getAdapter().getCount());
        ListView comics = Ui.find(Ui.showPage(pager, 1), PullToRefreshListView.class).getRefreshableView();
        assertEquals(1 + 2, comics.getAdapter().getCount());

        // Position 1, the first circle after the header, is 海贼圈 even though 火影圈 is hotter, because
        // the list is ordered newest first and 海贼圈 was saved later.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(CircleDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The details screen reads the circle id from the objID key, spelled differently from the
        // article screen's objId.
        assertEquals("newest first", onePiece.getObjectId(), open.getStringExtra("objID"));
    }

    @Test
    public void joinAndLeaveACircle() throws Exception {
        // A logged-in user with no membership sees the subscribe label and zero members.
        AVObject group = circleWithTag("火影圈", 5, animeClass, author);
        AVUser me = Seed.loggedIn("阿明");
        Intent open = detailsIntent(group);
        CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
        settle();
        assertShows(details.getWindow().getDecorView(), "订阅", "有0位成员");

        // Each click toggles membership: the first saves a CircleGroup_UserRelation row for me and
        // updates label and count, the second removes it again.
        details.findViewById(R.id.ll_circle_subscibe).performClick();
        settle();
        assertShows(details.getWindow().getDecorView(), "已订阅", "有1位成员");
        assertEquals(1, rows("CircleGroup_UserRelation", "user", me).size());

        details.findViewById(R.id.ll_circle_subscibe).performClick();
        settle();
        assertShows(details.getWindow().getDecorView(), "订阅", "有0位成员");
        assertEquals(0, rows("CircleGroup_UserRelation", "group", group).size());

        // Logged out, the button sends to log-in and closes the circle.
        AVUser.logOut();
        // Rebuilt from the same intent after log-out; the click must save no relation, as the
        // empty table at the end confirms.
        CircleDetailsActivity again = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
        settle();
        again.findViewById(R.id.ll_circle_subscibe).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals(0, rows("CircleGroup_UserRelation", null, null).size());
    }

    @Test
    public void circleDetailsShowNewestAndEssenceTopicsAndMembers() throws Exception {
        AVObject group = circle("火影圈", 5, animeClass, author);
        AVObject tag = Seed.row("Tag", "label", "火影圈");
        // Twenty-one topics with lastreply one minute apart, so 话题1 is newest and 话题21 oldest;
        // only 话题3 is essence, by both its article type and the link's type 1.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 21; i++) {
            AVObject a = article("话题" + i, author, i == 3 ? "精华" : "普通");
            Seed.row("TRCircleArticle", "tag", tag, "target", a, "type", i == 3 ? 1 : 0,
                    "lastreply", new Date(now - i * 60000L));
        }
        // One other member, so the member list has a name to show.
        AVUser member = Seed.user("鸣人", "secret");
        Seed.row("CircleGroup_UserRelation", "group", group, "user", member);
        Seed.loggedIn("阿明");

        Intent open = detailsIntent(group);
        CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
        settle();
        ViewPager pager = details.findViewById(R.id.viewpager);

        // Newest: the introduction, then 20 topics by last reply; loading more brings the 21st, then stops.
        View newest = Ui.page(pager, 0);
        PullToRefreshRecyclerView newestList = Ui.find(newest, PullToRefreshRecyclerView.class);
        // 21 = the introduction row plus a first page of 20 topics.
        assertEquals(21, newestList.getRefreshableView().getAdapter().getItemCount());
        // Relayout binds the visible rows so their text can be found.
        Ui.relayout(newest);
        assertShows(newest, "火影圈的简介", "话题1");
        // The first pull must load the 21st topic, making 22 rows; the second must report that
        // paging has ended.
        assertTrue(Ui.pullUp(newestList));
        assertEquals(22, newestList.getRefreshableView().getAdapter().getItemCount());
        assertFalse("paging ended", Ui.pullUp(newestList));

        // Essence: only the topic marked as essence.
        View essence = Ui.showPage(pager, 1);
        PullToRefreshRecyclerView essenceList = Ui.find(essence, PullToRefreshRecyclerView.class);
        // One leading row plus the single essence topic.
        assertEquals(2, essenceList.getRefreshableView().getAdapter().getItemCount());
        Ui.relayout(essence);
        assertShows(essence, "话题3");

        // Members, from the member count.
        details.findViewById(R.id.tv_circle_member_count).performClick();
        MemberActivity members = next(details, MemberActivity.class);
        Ui.relayout(members.getWindow().getDecorView());
        assertShows(members.getWindow().getDecorView(), "鸣人");
    }

    @Test
    public void aCircleLeftBeforeItLoadsAndATurnedOneKeepWorking() throws Exception {
        AVObject group = circle("火影圈", 5, animeClass, author);
        AVObject tag = Seed.row("Tag", "label", "火影圈");
        Seed.row("TRCircleArticle", "tag", tag, "target", article("话题1", author, "普通"), "type", 0, "lastreply", new Date());
        Intent open = detailsIntent(group);

        // Closed at once: the circle arrives after the screen is gone.
        ActivityController<CircleDetailsActivity> left = Robolectric.buildActivity(CircleDetailsActivity.class, open).create();
        left.get().finish();
        left.destroy();
        settle();

        // Turned: the restored tabs load the circle's topics and follow the app bar.
        ActivityController<CircleDetailsActivity> turned = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup();
        settle();
        turned.recreate();
        settle();
        ViewPager pager = turned.get().findViewById(R.id.viewpager);
        View newest = Ui.page(pager, 0);
        // Relayout binds the restored page's rows before their text is checked.
        Ui.relayout(newest);
        assertShows(newest, "火影圈的简介", "话题1");
    }
}
