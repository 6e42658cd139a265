/*
 * Robolectric tests that open the wiki home entries and the list screen against rows seeded
 * through Seed and the WikiScreens row builders. The tests check what the screens show and which
 * intents their clicks fire. Each test seeds its rows first, then starts a screen. It drives
 * clicks, calling Seed.idle and re-laying out before reading the texts or the next started intent.
 * The list test also checks paging by pulling up, and reordering from the order panel.
 */
package com.dratara.pracg.wiki;

import static com.dratara.pracg.wiki.WikiScreens.click;
import static com.dratara.pracg.wiki.WikiScreens.figure;
import static com.dratara.pracg.wiki.WikiScreens.layout;
import static com.dratara.pracg.wiki.WikiScreens.next;
import static com.dratara.pracg.wiki.WikiScreens.rowOf;
import static com.dratara.pracg.wiki.WikiScreens.start;
import static com.dratara.pracg.wiki.WikiScreens.text;
import static com.dratara.pracg.wiki.WikiScreens.texts;
import static com.dratara.pracg.wiki.WikiScreens.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.WikiActivity;
import com.dratara.pracg.activity.WikiFigureActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The wiki home entries and the four wiki lists (anime, comic, virtual and real figures). */
@RunWith(RobolectricTestRunner.class)
public class WikiListsTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    @Test
    public void homeEntriesOpenTheFourListsAndTheirPages() throws Exception {
        // The extra type and bookage pairs go after work's default pairs; none of the defaults use
        // those keys.
        AVObject anime = work("WikiAnime", "钢之炼金术师", "鋼の錬金術師", 1, 0, 0);
        AVObject book = work("WikiBook", "海贼王", "ワンピース", 1, 0, 0, "type", "少年", "bookage", "1997");
        AVObject virtual = figure("WikiVirtualFigure", "爱德华");
        AVObject real = figure("WikiFigure", "宫崎骏");
        Activity home = start(MainActivity2017.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity2017.class));

        // Each entry holds, in order: the home label to tap, the list title, the seeded row's
        // name, the page class the row opens, and the row whose objectId must arrive as the "id"
        // extra.
        Object[][] entries = {
                {"动画", "动画百科", "钢之炼金术师", AnimWikiActivity.class, anime},
                {"漫画", "漫画百科", "海贼王", ComicWikiActivity.class, book},
                {"虚拟人物", "虚拟人物百科", "爱德华", WikiVirtualFigureActivity.class, virtual},
                {"现实人物", "现实人物百科", "宫崎骏", WikiFigureActivity.class, real}};
        for (Object[] entry : entries) {
            click(home, (String) entry[0]);
            // All four labels are expected to open WikiActivity; next also asserts that target
            // before building the screen.
            Activity list = next(home, WikiActivity.class);
            assertTrue(texts(list).toString(), texts(list).contains(entry[1]) && texts(list).contains(entry[2]));
            // rowOf climbs to the RecyclerView's direct child, so the click goes to the row item
            // itself rather than to the nearest clickable ancestor that click would pick.
            rowOf(text(list, (String) entry[2])).performClick();
            // The page's intent is only read here, not built, so the four pages need none of their
            // own rows.
            Intent page = shadowOf(list).getNextStartedActivity();
            assertEquals(((Class<?>) entry[3]).getName(), page.getComponent().getClassName());
            assertEquals(((AVObject) entry[4]).getObjectId(), page.getStringExtra("id"));
        }
    }

    @Test
    public void animeListPagesByTwentyAndOrdersByTheChosenField() throws Exception {
        // Twenty-five rows with mark 1 to 25: five more than the first page of 20, and a unique
        // highest mark for the ordering check.
        for (int i = 1; i <= 25; i++) {
            work("WikiAnime", "动画" + i, "", 0, 0, 0, "mark", i);
        }
        // A plain Activity records the intent WikiActivity.start fires, and next then builds the
        // list from it.
        Activity host = WikiScreens.host();
        WikiActivity.start(host, 0);
        Activity list = next(host, WikiActivity.class);
        PullToRefreshRecyclerView ptr = (PullToRefreshRecyclerView) list.findViewById(R.id.ptrrecyclerview);
        RecyclerView recycler = ptr.getRefreshableView();
        assertEquals(20, recycler.getAdapter().getItemCount());

        // The drag past the end loads the second page: 20 + 5 = 25 rows.
        pullUp(list, ptr);
        assertEquals(25, recycler.getAdapter().getItemCount());

        // The order panel drops down under the expand icon; "评分" reloads by mark, highest first.
        View panel = list.findViewById(R.id.ll_order);
        assertEquals(View.GONE, panel.getVisibility());
        list.findViewById(R.id.rl_order).performClick();
        // Idling lets posted work run before the panel's visibility is read.
        Seed.idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        list.findViewById(R.id.tv_rate).performClick();
        Seed.idle();
        // Scrolling to the top and laying out makes getChildAt(0) the first adapter row.
        recycler.scrollToPosition(0);
        layout(list);
        // Back to 20 rows: the reordered load starts from the first page instead of adding to the
        // 25.
        assertEquals(20, recycler.getAdapter().getItemCount());
        // Ordered by mark, highest first, so the row with mark 25 leads.
        assertEquals("动画25", ((android.widget.TextView) recycler.getChildAt(0).findViewById(R.id.tv_wikiname)).getText().toString());
        assertEquals("mark", ((android.widget.TextView) list.findViewById(R.id.tv_sort)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Scrolls to the end of the list and drags it up past the footer, as a finger would. */
    static void pullUp(Activity activity, PullToRefreshRecyclerView ptr) {
        RecyclerView recycler = ptr.getRefreshableView();
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        layout(activity);
        long t = SystemClock.uptimeMillis();
        // The finger moves up 100 pixels, then 600 more: a 700-pixel drag within the
        // 1920-pixel-tall window that layout uses.
        float[] ys = {1000, 900, 300};
        // All four events share one down time and x = 500, spaced 10 ms apart, so they form a
        // single gesture.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, ys[0], 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, ys[1], 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, ys[2], 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, ys[2], 0));
        // The idle and the layout bind the newly loaded rows before the caller counts them.
        Seed.idle();
        layout(activity);
    }

    @Test
    public void animeWithoutDirectorsIsListedWithItsAuthor() throws Exception {
        // The null director pair follows work's default director list in the key-value array; the
        // row is then expected to show its author line.
        work("WikiAnime", "虫师", "蟲師", 0, 0, 0, "director", null, "author", "漆原友纪");
        Activity host = WikiScreens.host();
        WikiActivity.start(host, 0);
        Activity list = next(host, WikiActivity.class);
        // The author label uses an ASCII colon and space, unlike the full-width colon the pages
        // use.
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("虫师", "作者: 漆原友纪")));
    }
}
