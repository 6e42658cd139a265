/*
 * Exercises the search screen opened from the home screen's search bar. One test seeds one row per
 * searchable table plus a non-matching anime and searches a keyword. It reads each ViewPager tab's
 * fragment to check which tables that tab lists, then opens a result. The other test records the
 * MainSearchEvent posts on the EventBus to count searches per send, and reads the history chips.
 * Every send and tab switch is followed by Seed.idle before views are read.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.Entity.event.MainSearchEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MainSearchActivity;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.fragment.searchFragment.CartoonSerachFragment;
import com.dratara.pracg.fragment.searchFragment.CircleSerachFragment;
import com.dratara.pracg.fragment.searchFragment.ComicSerachFragment;
import com.dratara.pracg.fragment.searchFragment.FigureSerachFragment;
import com.dratara.pracg.fragment.searchFragment.WholeFragment;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search from the home screen's search bar: the whole tab and the four kind tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    /**
     * Moving the pager lets it create that page's fragment.
     */
    private static List<String> tab(MainSearchActivity search, int index, Class<? extends Fragment> kind) {
        ((ViewPager) search.findViewById(R.id.vp_search)).setCurrentItem(index);
        Seed.idle();
        // This call's result is unused; it lays out the whole activity so that the fragment's
        // views are measured before their texts are collected, since texts(View) does no layout of
        // its own.
        Screens.texts(search);
        return Screens.texts(fragment(search, kind).getView());
    }

    private static Fragment fragment(MainSearchActivity search, Class<? extends Fragment> kind) {
        // Picks the first attached fragment of the class asked for, so the answer does not depend
        // on which neighbouring pages the pager keeps alive.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment;
            }
        }
        // Reached when the pager never created a fragment of that class.
        throw new AssertionError(kind.getSimpleName() + " not shown");
    }

    @Test
    public void findsEveryKindByNameAndKeepsTheHistory() throws Exception {
        // Five rows contain the keyword, one in each table the tabs search, and the sixth anime
        // lacks it and must show nowhere.
        AVObject anime = Seed.row("WikiAnime", "name", "进击的巨人", "description", "城墙");
        Seed.row("WikiBook", "name", "巨人漫画", "description", "连载");
        Seed.row("WikiFigure", "name", "巨人艾伦", "description", "主角");
        Seed.row("WikiVirtualFigure", "name", "超大型巨人", "description", "六十米");
        Seed.row("CircleGroup", "name", "巨人圈", "introduction", "讨论");
        Seed.row("WikiAnime", "name", "海贼王", "description", "大海");

        MainActivity2017 home = Screens.home();
        home.findViewById(R.id.ll_search).performClick();
        MainSearchActivity search = Screens.next(home, MainSearchActivity.class);

        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A send with the field still empty is answered with a toast asking for a keyword.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        search.etSearch.setText("巨人");
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Seed.idle();
        List<String> whole = tab(search, 0, WholeFragment.class);
        for (String name : new String[]{"进击的巨人", "巨人漫画", "巨人艾伦", "超大型巨人", "巨人圈"}) {
            assertTrue(name + " in " + whole, whole.contains(name));
        }
        assertFalse(whole.contains("海贼王"));
        // The keyword also appears on the search screen outside the tabs, where the history of
        // sends is shown.
        assertTrue(Screens.texts(search).contains("巨人"));

        // Each kind tab holds only its own tables: anime on 1, books on 2, both figure tables on
        // 3, circle groups on 4.
        List<String> cartoon = tab(search, 1, CartoonSerachFragment.class);
        assertTrue(cartoon.toString(), cartoon.contains("进击的巨人") && !cartoon.contains("巨人漫画"));
        List<String> comic = tab(search, 2, ComicSerachFragment.class);
        assertTrue(comic.toString(), comic.contains("巨人漫画") && !comic.contains("进击的巨人"));
        List<String> figure = tab(search, 3, FigureSerachFragment.class);
        assertTrue(figure.toString(), figure.contains("巨人艾伦") && figure.contains("超大型巨人") && !figure.contains("巨人圈"));
        List<String> circle = tab(search, 4, CircleSerachFragment.class);
        assertTrue(circle.toString(), circle.contains("巨人圈") && !circle.contains("巨人艾伦"));

        tab(search, 1, CartoonSerachFragment.class);
        ListView list = ((PullToRefreshListView) fragment(search, CartoonSerachFragment.class).getView()
                .findViewById(R.id.ptr_search)).getRefreshableView();
        // Only one anime matches, so row 0 is expected to be it, and its click must pass that
        // objectId as the id extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(anime.getObjectId(), Screens.started(search, AnimWikiActivity.class).getStringExtra("id"));
    }

    /** Records every search the screen posts. */
    public static class Searches {
        /**
         * Filled in posting order, one key per MainSearchEvent received while registered.
         */
        final List<String> keys = new ArrayList<>();

        @Subscribe
        public void on(MainSearchEvent event) {
            keys.add(event.getKey());
        }
    }

    @Test
    public void oneSendSearchesOnceAndAShorterTermJoinsTheHistory() {
        MainActivity2017 home = Screens.home();
        home.findViewById(R.id.ll_search).performClick();
        // With the window focused, as on a device, TextView replays an unhandled IME action as Enter.
        MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class,
                Screens.started(home, MainSearchActivity.class)).setup().windowFocusChanged(true).get();
        Seed.idle();
        // The history is cleared first so the chip list later holds only the two terms sent here.
        search.findViewById(R.id.ll_delete_history).performClick();
        Searches searches = new Searches();
        // Registered only around the first send, and removed in finally, so a failed assertion
        // cannot leave it on the shared default bus for later tests.
        EventBus.getDefault().register(searches);
        try {
            search.etSearch.requestFocus();
            search.etSearch.setText("巨人");
            search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEND);
            Seed.idle();
            // A list of exactly one key shows the single send posts one search, though it may also
            // arrive as Enter.
            assertEquals(Arrays.asList("巨人"), searches.keys);
        } finally {
            EventBus.getDefault().unregister(searches);
        }
        search.etSearch.setText("巨");
        // This send runs with the recorder off the bus, so only the history is checked for it.
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Seed.idle();
        // Newest first: "巨" is a part of "巨人" but still a term of its own.
        assertEquals(Arrays.asList("巨", "巨人"), Screens.texts(search.findViewById(R.id.fl_search)));
    }
}
