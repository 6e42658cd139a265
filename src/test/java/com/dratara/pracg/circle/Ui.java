package com.dratara.pracg.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the circle tests do with screens: follow a started intent, read texts, wait, pull up. */
final class Ui {

    private Ui() {
    }

    /** The screen the last click started, built with that very intent. */
    static <A extends Activity> A next(Activity from, Class<A> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        A screen = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return screen;
    }

    /** Runs the main looper a while, also giving background (Rx io) work time to come back. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Texts of the visible text views under root, depth first. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static void assertShows(View root, String... wanted) {
        List<String> shown = texts(root);
        for (String w : wanted) {
            assertTrue("'" + w + "' not in " + shown, shown.contains(w));
        }
    }

    /** The page fragment at position of a ViewPager whose adapter is a FragmentPagerAdapter. */
    static View page(ViewPager pager, int position) {
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return fragment.getView();
    }

    /** Selects a page the way a tab tap does, then lets its lazy load run. */
    static View showPage(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        settle();
        return page(pager, position);
    }

    /** The first view under root that is of type (a pull-to-refresh list, say). */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the list to its end and drags a finger up over it, as a user loads more. False when
     * the list would not be pulled (loading more is off).
     */
    static boolean pullUp(PullToRefreshBase<?> ptr) {
        View inner = ptr.getRefreshableView();
        if (inner instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) inner;
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        } else if (inner instanceof AbsListView) {
            AbsListView lv = (AbsListView) inner;
            lv.setSelection(lv.getCount() - 1);
        }
        relayout(ptr);
        // The drag as the list's parent sees it: it takes the gesture over from the rows once the
        // finger has moved up past the slop, then follows the finger and loads on release.
        long t = SystemClock.uptimeMillis();
        float y = ptr.getHeight() / 2f;
        ptr.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        if (!ptr.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y - 60, 0))) {
            return false;
        }
        for (int i = 2; i <= 10; i++) {
            ptr.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - 60 * i, 0));
        }
        ptr.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y - 600, 0));
        settle();
        return true;
    }

    /** Lets the window lay out again, so rows that came in are bound. */
    static void relayout(View view) {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Rows of className whose key equals value (a pointer matches by objectId). */
    static List<AVObject> rows(String className, String key, Object value) {
        AVQuery<AVObject> query = new AVQuery<>(className);
        if (key != null) {
            query.whereEqualTo(key, value);
        }
        final List<AVObject> found = new ArrayList<>();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null) {
                    found.addAll(list);
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }
}
