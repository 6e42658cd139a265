/*
 * Exercises PullToRefreshRecyclerView through synthetic drags and programmatic refreshes, counting
 * listener calls in refreshes and loads. The main looper is advanced by hand with idle(), so
 * delays and scroll animations run only when a test idles. Pull-up must work only once enabled.
 * Neither action may start while the other runs, and a refresh must not repeat until
 * onPullDownRefreshComplete.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Pull to refresh and pull-up load, as the list screens use PullToRefreshRecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRulesTest {

    private PullToRefreshRecyclerView list;
    private int refreshes;
    private int loads;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshRecyclerView(activity);
        list.getRefreshableView().setLayoutManager(new LinearLayoutManager(activity));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> v) {
                refreshes++;
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> v) {
                loads++;
            }
        });
        activity.setContentView(list);
        // Runs pending layout so the list has a height before pull() reads it.
        idle(0);
    }

    private static void idle(long ms) {
        // The paused main looper runs only the tasks due within ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger drag of dy pixels (down when positive) over the list, then release. */
    private void pull(float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at mid-height so drags either way stay over the list.
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves of dy/10 each, 10 ms apart; for example, dy = 400 moves the finger 40 px per
        // step.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Lets the release animation and posted work run before the test checks the counts.
        idle(500);
    }

    @Test
    public void doPullRefreshingRefreshesOnceUntilComplete() {
        // The refresh callback is expected 200 ms later, not at once.
        list.doPullRefreshing(true, 200);
        idle(100);
        assertEquals("not before the delay", 0, refreshes);
        idle(200);
        assertEquals(1, refreshes);

        list.doPullRefreshing(true, 0); // still refreshing: no second one
        idle(100);
        pull(400);
        assertEquals(1, refreshes);

        list.onPullDownRefreshComplete();
        idle(300);
        // Completing must scroll the header fully back out of sight once its animation ends.
        assertEquals(0, list.getScrollY());
        pull(400); // a finger pull after the end refreshes again
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpLoadsOnlyWhenEnabledAndNeverDuringARefresh() {
        pull(-400);
        assertEquals("load not enabled", 0, loads);

        list.setPullLoadEnabled(true);
        list.doPullRefreshing(false, 0);
        idle(100);
        pull(-400);
        assertEquals("refresh running", 0, loads);

        list.onPullDownRefreshComplete();
        pull(-400);
        assertEquals(1, loads);
        pull(400);
        // refreshes stays at 1, from the earlier doPullRefreshing, because the load is still
        // running.
        assertEquals("load running", 1, refreshes);

        list.onPullUpLoadComplete();
        pull(400);
        assertEquals(2, refreshes);
    }
}
