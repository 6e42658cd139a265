/*
 * Robolectric tests of browsing galleries: the home screen's gallery tabs, creating a gallery from
 * home, search, and a user's own and collected galleries. Each test starts from a reset Seed store
 * and seeds album rows with album(). It then moves between screens with follow(), reads what each
 * screen shows with texts() or tab(), and checks stored rows with rows(). album, follow, rows and
 * texts are package-visible static helpers that GalleryAlbumTest imports.
 */
package com.dratara.pracg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.gallery.AllGalleryActivity;
import com.dratara.pracg.activity.gallery.SearchGalleryActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;
import com.dratara.pracg.fragment.gallery.AllGalleryFragment;
import com.dratara.pracg.fragment.gallery.FreaturedGalleryFragment;
import com.dratara.pracg.fragment.gallery.MyCollectGalleryFragment;
import com.dratara.pracg.fragment.gallery.MyGalleryFragment;
import com.dratara.pracg.fragment.gallery.ToMonthGalleryFragment;
import com.dratara.pracg.fragment.gallery.TodayGalleryFragment;
import com.dratara.pracg.home.HomeFeedTest;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Galleries as a user browses them: the home screen's gallery button (today, this month, featured,
 * all), the home FAB's new-gallery dialog, gallery search, and a user's own and collected galleries.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryBrowseTest {

    @Before
    public void setUp() {
        // Clears the Seed store so rows from one test never appear in another.
        Seed.reset();
    }

    /** A cover the way uploaded pictures have theirs: a file URL from the file stand-in. */
    static final String COVER = "file:///nonexistent/cover.jpg";

    /**
     * Builds a CircleAlbumClass row from 10 default pairs (20 entries) that make it public and
     * listable, with attribute 1, status 1, type 0, piccount 0 and an empty pic_sort. The extra
     * pairs are appended after them: album(owner, "精选相册", "type", 1) passes 22 entries, repeating
     * "type" after the default.
     */
    static AVObject album(AVUser owner, String name, Object... more) throws Exception {
        Object[] kv = new Object[]{"name", name, "user", owner, "cover", COVER, "piccount", 0, "type", 0,
                "attribute", 1, "status", 1, "insert", 1, "comment", 1, "pic_sort", new ArrayList<String>()};
        Object[] all = new Object[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return Seed.row("CircleAlbumClass", all);
    }

    /**
     * Returns the non-empty text of every visible TextView under view, in depth-first order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Returning here skips the view's whole subtree, so text inside a hidden container is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static <A extends Activity> A follow(Activity from, Class<A> screen) {
        // Takes the next started intent and checks it names the expected screen. It then builds
        // that screen with the same intent and runs it through setup. There is a null dereference
        // if nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Selects the tab and idles so its fragment loads. The fragment manager may hold other tabs'
     * fragments, so the type picks the right one, and an AssertionError means none of that type
     * exists.
     */
    private static List<String> tab(FragmentActivity screen, int index, Class<? extends Fragment> type) {
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(index).select();
        Seed.idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return texts(f.getView());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void homeGalleryButtonBrowsesTodayMonthFeaturedAndAll() throws Exception {
        AVUser owner = Seed.user("画师", "secret");
        album(owner, "今日相册");
        album(owner, "精选相册", "type", 1);
        // 400 days back; the long literal keeps 400 × 24 × 3600 × 1000 = 34,560,000,000 from
        // overflowing int.
        album(owner, "去年相册", "createdAt", new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
        album(owner, "屏蔽相册", "attribute", 0);
        // Noon on day 1 of the current month, then one day earlier, which is the previous month's
        // last day. This gives one album just inside the month tab and one just outside it.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        album(owner, "月初相册", "createdAt", day.getTime());
        day.add(Calendar.DATE, -1);
        album(owner, "上月末相册", "createdAt", day.getTime());

        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        Seed.idle();
        home.findViewById(R.id.iv_album).performClick();
        AllGalleryActivity gallery = follow(home, AllGalleryActivity.class);
        Seed.idle();

        List<String> today = tab(gallery, 0, TodayGalleryFragment.class);
        // "0张照片" comes from the default piccount of 0.
        assertTrue(today.toString(), today.contains("今日相册") && today.contains("精选相册") && today.contains("0张照片"));
        assertFalse(today.contains("去年相册") || today.contains("屏蔽相册"));
        List<String> month = tab(gallery, 1, ToMonthGalleryFragment.class);
        assertTrue(month.toString(), month.contains("今日相册") && month.contains("月初相册")
                && !month.contains("上月末相册") && !month.contains("去年相册") && !month.contains("屏蔽相册"));
        List<String> featured = tab(gallery, 2, FreaturedGalleryFragment.class);
        assertTrue(featured.contains("精选相册") && !featured.contains("今日相册"));
        List<String> all = tab(gallery, 3, AllGalleryFragment.class);
        assertTrue(all.toString(), all.contains("去年相册") && all.contains("今日相册") && !all.contains("屏蔽相册"));
    }

    @Test
    public void todayTabPagingSkipsAnOldAlbumEditedToday() throws Exception {
        AVUser owner = Seed.user("画师", "secret");
        // created long ago, but saved (so updated) just now
        album(owner, "旧相册", "createdAt", new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
        // 21 albums created today: one full page of 20 plus one more.
        for (int i = 1; i <= 21; i++) { // one page of 20 and one more
            album(owner, "今日" + i);
        }
        AllGalleryActivity gallery = Robolectric.buildActivity(AllGalleryActivity.class).setup().get();
        Seed.idle();
        tab(gallery, 0, TodayGalleryFragment.class);
        View pull = null;
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            pull = f instanceof TodayGalleryFragment ? f.getView().findViewById(R.id.recycerview) : pull;
        }
        RecyclerView grid = ((PullToRefreshRecyclerView) pull).getRefreshableView();
        assertEquals(20, grid.getAdapter().getItemCount());

        // Scrolls to the end and drags up 800 px to load the next page. The second page must add
        // only the 21st album, never the old one.
        grid.scrollToPosition(19);
        Seed.idle();
        HomeFeedTest.drag(pull, -800);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Seed.idle();
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.contains("今日1") && !shown.contains("旧相册"));
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void homeFabCreatesAGalleryForTheLoggedInUserOnly() throws Exception {
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        Seed.idle();
        home.findViewById(R.id.ll_newalbum).performClick();
        // With nobody logged in, the button opens the login screen instead of the dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AVUser me = Seed.loggedIn("小樱");
        home.findViewById(R.id.ll_newalbum).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_create_gallery_confirm).performClick();
        // Confirming without a name is refused with a toast.
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_gallery_name)).setText("我的新相册");
        ((EditText) dialog.findViewById(R.id.et_gallery_desp)).setText("春天的照片");
        dialog.findViewById(R.id.btn_create_gallery_confirm).performClick();
        Seed.idle();
        assertFalse(dialog.isShowing());

        List<AVObject> saved = rows(new AVQuery<AVObject>("CircleAlbumClass").whereEqualTo("user", me));
        assertEquals(1, saved.size());
        AVObject album = saved.get(0);
        assertEquals("我的新相册", album.getString("name"));
        assertEquals("春天的照片", album.getString("description"));
        // A new album is public (attribute 1), and its ACL has entries for everyone ("*") and for
        // the owner.
        assertEquals(1, album.getInt("attribute"));
        Map<String, Object> acl = album.getMap("ACL");
        assertTrue(acl.containsKey("*") && acl.containsKey(me.getObjectId()));
    }

    @Test
    public void searchFindsGalleriesByNameAndRefusesAnEmptyKey() throws Exception {
        AVUser owner = Seed.user("画师", "secret");
        album(owner, "樱花相册");
        album(owner, "海边相册");
        AllGalleryActivity gallery = Robolectric.buildActivity(AllGalleryActivity.class).setup().get();
        gallery.findViewById(R.id.iv_search).performClick();
        SearchGalleryActivity search = follow(gallery, SearchGalleryActivity.class);

        EditText key = (EditText) search.findViewById(R.id.et_search);
        // Searching with an empty key is refused with a toast before any query runs.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        key.setText("樱花");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Seed.idle();
        List<String> shown = texts(search.findViewById(R.id.recycerview));
        assertTrue(shown.toString(), shown.contains("樱花相册") && !shown.contains("海边相册"));
    }

    @Test
    public void myGalleryListsOwnAndCollectedAlbumsAndOpensOne() throws Exception {
        AVUser other = Seed.user("画师", "secret");
        AVObject theirs = album(other, "别人的相册");
        AVUser me = Seed.loggedIn("小樱");
        album(me, "我的相册");
        // A relation row linking me to theirs is what puts it in the collected tab.
        Seed.row("CircleAlbumRelation", "user", me, "album_class", theirs);

        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        // start records the intent on home, and the test builds the gallery with that intent, as
        // follow would do.
        MyGalleryActivity.start(home, me.getObjectId());
        Intent start = shadowOf(home).getNextStartedActivity();
        MyGalleryActivity mine = Robolectric.buildActivity(MyGalleryActivity.class, start).setup().get();
        Seed.idle();
        assertEquals("我的图集", ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
        List<String> own = tab(mine, 0, MyGalleryFragment.class);
        assertTrue(own.toString(), own.contains("我的相册") && !own.contains("别人的相册"));
        List<String> collected = tab(mine, 1, MyCollectGalleryFragment.class);
        assertTrue(collected.toString(), collected.contains("别人的相册") && !collected.contains("我的相册"));

        // a collected album opens as someone else's
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCollectGalleryFragment) {
                f.getView().findViewById(R.id.iv_album).performClick();
            }
        }
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyGalleryDetailActivity.class.getName(), open.getComponent().getClassName());
        // A collected album opens by its id with isOther true, as someone else's album.
        assertEquals(theirs.getObjectId(), open.getStringExtra("id"));
        assertTrue(open.getBooleanExtra("isOther", false));
    }

    /**
     * Runs the query in the background and idles so the callback has filled the list before it
     * returns. The error is ignored, and the list stays empty if the callback has not run by then.
     */
    static List<AVObject> rows(AVQuery<AVObject> query) {
        final List<AVObject> found = new ArrayList<>();
        query.findInBackground(new com.avos.avoscloud.FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, com.avos.avoscloud.AVException e) {
                found.addAll(list);
            }
        });
        Seed.idle();
        return found;
    }
}
