package com.dratara.pracg.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.utils.NetworkChangeUtil;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The home feed of MainActivity2017 and MainPresenter: stick topics, the topic list newest first,
 * its pages of 10 and their end, pull-down refresh and the topic tabs. The screen is tall so that
 * every loaded row is laid out and can be read off the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeFeedTest {

    /** The tag that the home list reads its TRCircleArticle rows under. */
    static final String HOME_TAG = "58620c4461ff4b0068abe460";

    private AVUser author;
    private long clock = 1_500_000_000_000L;

    @Before
    public void setUp() throws Exception {
        Seed.reset();
        // The no-pic question is asked once per process; every test starts as a fresh run would.
        NetworkChangeUtil.setIsAsk(false);
        NetworkChangeUtil.setInstance(null);
        HomeActionsTest.resetNoPic();
        author = Seed.user("小樱", "secret");
    }

    @Test
    public void showsStickTopicsThenTheListNewestFirst() throws Exception {
        Seed.row("CircleArticle", "title", "社区公告", "status", "正常", "istop", "置顶", "author", author, "hot_value", 5);
        Seed.row("CircleArticle", "title", "已删公告", "status", "删除", "istop", "置顶", "author", author, "hot_value", 9);
        topic("旧话题", 0);
        topic("新话题", 0);
        topic("置顶行", 1);

        MainActivity2017 home = start();

        assertEquals(Arrays.asList("公告：社区公告"), texts(home, R.id.tv_title));
        assertEquals(Arrays.asList("新话题", "旧话题"), texts(home, R.id.tv_title_circle));
        assertEquals(Arrays.asList("小樱", "小樱"), texts(home, R.id.tv_user_circle));
    }

    @Test
    public void loadsPagesOfTenAndStopsAtAShortPage() throws Exception {
        for (int i = 1; i <= 13; i++) {
            topic("话题" + i, 0);
        }
        MainActivity2017 home = start();
        View pull = home.findViewById(R.id.recycerview);
        List<String> first = texts(home, R.id.tv_title_circle);
        assertEquals(10, first.size());
        assertEquals("话题13", first.get(0));
        assertEquals("话题4", first.get(9));
        assertTrue("a full page leaves loading more on", hasText(pull, "加载更多"));

        drag(pull, -800);
        List<String> all = texts(home, R.id.tv_title_circle);
        assertEquals(13, all.size());
        assertEquals(Arrays.asList("话题3", "话题2", "话题1"), all.subList(10, 13));
        assertFalse("a short page ends loading more", hasText(pull, "加载更多"));

        // Rows that a further page would reach are not asked for once the end was seen.
        clock = 1_000_000_000_000L;
        for (int i = 1; i <= 10; i++) {
            topic("旧帖" + i, 0);
        }
        drag(pull, -800);
        assertEquals(13, texts(home, R.id.tv_title_circle).size());
    }

    @Test
    public void pullDownReloadsFromTheBackend() throws Exception {
        topic("第一帖", 0);
        MainActivity2017 home = start();
        assertEquals(Arrays.asList("第一帖"), texts(home, R.id.tv_title_circle));

        topic("刚发的帖", 0);
        drag(home.findViewById(R.id.recycerview), 800);

        assertEquals(Arrays.asList("刚发的帖", "第一帖"), texts(home, R.id.tv_title_circle));
    }

    @Test
    public void topicTabsFilterTheList() throws Exception {
        // The tab row sits under the last stick topic, so one is needed for the tabs to show.
        Seed.row("CircleArticle", "title", "公告", "status", "正常", "istop", "置顶", "author", author);
        topic("普通帖", 0);
        topic("精华帖", 0, 1);

        MainActivity2017 home = start();
        assertEquals(Arrays.asList("精华帖", "普通帖"), texts(home, R.id.tv_title_circle));

        home.findViewById(R.id.tv2).performClick();
        Seed.idle();
        assertEquals(Arrays.asList("精华帖"), texts(home, R.id.tv_title_circle));

        home.findViewById(R.id.tv1).performClick();
        Seed.idle();
        assertEquals(Arrays.asList("精华帖", "普通帖"), texts(home, R.id.tv_title_circle));

        // Collected and mine need a user: logged out, each tab opens log-in and the list stays.
        home.findViewById(R.id.tv3).performClick();
        assertEquals("LoginActivity", nextStarted(home));
        home.findViewById(R.id.tv4).performClick();
        assertEquals("LoginActivity", nextStarted(home));
        assertEquals(2, texts(home, R.id.tv_title_circle).size());
    }

    @Test
    public void loggedInTabsListCollectedAndOwnTopics() throws Exception {
        Seed.row("CircleArticle", "title", "公告", "status", "正常", "istop", "置顶", "author", author);
        AVObject other = topic("别人的帖", 0);
        AVUser me = Seed.loggedIn("小狼");
        Seed.row("CircleArticle", "title", "我的帖", "content", "<p>我写的</p>", "type", "普通",
                "author", me, "reply", 0, "admire", 0, "collect", 0, "image", new JSONArray(), "lastreply", new Date());
        Seed.row("CollectRelation", "user", me, "article_id", other);

        MainActivity2017 home = start();
        home.findViewById(R.id.tv4).performClick();
        Seed.idle();
        assertEquals(Arrays.asList("我的帖"), texts(home, R.id.tv_title_circle));

        home.findViewById(R.id.tv3).performClick();
        Seed.idle();
        assertEquals(Arrays.asList("别人的帖"), texts(home, R.id.tv_title_circle));
    }

    @Test
    public void theFirstTopicShowsItsNewCountsAfterComingBack() throws Exception {
        AVObject article = topic("第一帖", 0);
        ActivityController<MainActivity2017> controller =
                Robolectric.buildActivity(MainActivity2017.class, new Intent()).setup();
        Seed.idle();
        MainActivity2017 home = controller.get();
        assertEquals(Arrays.asList("0"), texts(home, R.id.tv_comment_count));

        // Open the topic (the row right under the header), comment and like there, come back.
        RecyclerView list = ((PullToRefreshRecyclerView) home.findViewById(R.id.recycerview)).getRefreshableView();
        list.getChildAt(1).findViewById(R.id.ll_content).performClick();
        assertEquals("CircleArticleActivity2017", nextStarted(home));
        article.put("reply", 3);
        article.put("admire", 2);
        article.save();
        controller.pause().resume();
        Seed.idle();

        assertEquals(Arrays.asList("3"), texts(home, R.id.tv_comment_count));
        assertEquals(Arrays.asList("2"), texts(home, R.id.tv_admire_count));
    }

    // ---- helpers ----

    /** A topic as the home list finds it: a CircleArticle under a TRCircleArticle row of the home tag. */
    private AVObject topic(String title, int istop) throws Exception {
        return topic(title, istop, 0);
    }

    private AVObject topic(String title, int istop, int type) throws Exception {
        clock += 60_000;
        AVObject article = Seed.row("CircleArticle", "title", title, "content", "<p>" + title + "的内容</p>", "type", "普通",
                "author", author, "reply", 0, "admire", 0, "collect", 0, "image", new JSONArray());
        Seed.row("TRCircleArticle", "target", article, "istop", istop, "type", type, "lastreply", new Date(clock),
                "tag", AVObject.createWithoutData("Tag", HOME_TAG));
        return article;
    }

    static MainActivity2017 start() {
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class, new Intent()).setup().get();
        Seed.idle();
        return home;
    }

    /** The texts of the views with this id in the list, top to bottom, as laid out now. */
    public static List<String> texts(MainActivity2017 home, int id) {
        RecyclerView list = ((PullToRefreshRecyclerView) home.findViewById(R.id.recycerview)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static boolean hasText(View pull, String text) {
        ArrayList<View> found = new ArrayList<>();
        pull.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** A finger drag over the view: positive dy pulls down, negative pulls up. */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        Seed.idle();
    }

    static String nextStarted(MainActivity2017 home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
