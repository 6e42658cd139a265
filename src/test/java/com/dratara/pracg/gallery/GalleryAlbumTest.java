/*
 * Robolectric tests that drive one album through its real screens, backed by the Seed store, and
 * then check both the widgets and the rows read back through rows(). setUp resets Seed and the
 * ComicReadManager singleton, empties MEDIA, registers the Media provider, logs in the owner and
 * builds the home screen. albumWith seeds an album whose pic_sort fixes the picture order, and
 * open launches the album page from home. await and awaitPicture poll until background work has
 * landed. fetch re-reads a row so assertions see what was saved, not the local object.
 */
package com.dratara.pracg.gallery;

import static com.dratara.pracg.gallery.GalleryBrowseTest.album;
import static com.dratara.pracg.gallery.GalleryBrowseTest.follow;
import static com.dratara.pracg.gallery.GalleryBrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dornevo.picselector.PicSelectActivity;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.gallery.AllGalleryActivity;
import com.dratara.pracg.activity.gallery.ComicReadActivity;
import com.dratara.pracg.activity.gallery.EditTagActivity;
import com.dratara.pracg.activity.gallery.GalleyConfigActivity;
import com.dratara.pracg.activity.gallery.PicSortActivity;
import com.dratara.pracg.activity.gallery.SearchGalleryActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dornevo.tagview.views.TagImageView;
import dornevo.tagview.views.TagViewGroup;

/**
 * One album from its page: pictures shown in the album's order and read as a comic (edit the
 * description), pictures picked from the MediaStore and uploaded, a new cover, sorting by
 * drag, tagging a picture, and the album's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumTest {
    /**
     * The cover albumWith gives each album; the upload and cover tests check that it has been
     * replaced.
     */
    private static final String DEFAULT_COVER = "https://files.example/1826c567212feca7a2fd.jpg";

    /**
     * Holds the PNG files picture() writes, so every test starts with an empty folder tree.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Shared between the test and the Media provider: picture() appends each path and Media.query
     * reads the list on every query. It is static because the provider instance is built by
     * Robolectric, not by the test, and setUp clears it so paths never carry over between tests.
     */
    private static final List<String> MEDIA = new ArrayList<>();

    /** The device's MediaStore: each picture's "_data" path. */
    public static class Media extends ContentProvider {
        /**
         * Returning true marks the provider as loaded so that queries reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and returns one "_data" row per MEDIA
         * path in the order they were added. The picker therefore lists exactly the files this
         * test wrote: three paths give three rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : MEDIA) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * The remaining operations are stubs, so nothing the app writes through this provider is
         * kept.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity2017 home;
    private AVUser me;

    /**
     * Order matters: Seed and the reader's shared list are reset, and the provider is registered,
     * before any screen exists, so the home screen never sees data from an earlier test.
     */
    @Before
    public void setUp() {
        Seed.reset();
        ComicReadManager.getInstance().reset();
        MEDIA.clear();
        // Registered under the "media" authority, which MediaStore content URIs use, so the
        // picker's queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // me owns every album albumWith makes and is the user for all owner actions in these
        // tests.
        me = Seed.loggedIn("小樱");
        home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
    }

    /**
     * Writes a solid w×h PNG to temp/folder/name and also adds it to MEDIA, so every call adds one
     * entry to the picker. Folders may repeat because mkdirs is harmless when the directory
     * already exists.
     */
    private File picture(String folder, String name, int w, int h) throws Exception {
        File dir = new File(temp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MEDIA.add(file.getAbsolutePath());
        return file;
    }

    /** An album of mine with the pictures named, kept in that order by pic_sort. */
    private AVObject albumWith(String... descriptions) throws Exception {
        // The extra "cover" pair is appended after album()'s default cover in the key-value list.
        AVObject album = album(me, "我的漫画", "cover", DEFAULT_COVER);
        List<String> sort = new ArrayList<>();
        for (String description : descriptions) {
            // Each picture row points its img at a file URI of a real 60×80 PNG named after its
            // description and records 600×800 as its size. Because picture() also adds the file to
            // MEDIA, the album's own pictures would show up in the picker too. The upload tests
            // avoid this by calling albumWith() with no descriptions.
            sort.add(Seed.row("CircleAlbumPic", "album_class", album, "user", me, "description", description,
                    "img", Uri.fromFile(picture("页", description + ".png", 60, 80)).toString(), "width", 600, "height", 800).getObjectId());
        }
        // Ids are stored in argument order: albumWith("第三页", "第一页", "第二页") gives pic_sort [第三页's
        // id, 第一页's id, 第二页's id]. The save makes the page read that order.
        album.put("pic_sort", sort);
        album.save();
        return album;
    }

    /** The album page as a link to it opens it. */
    private MyGalleryDetailActivity open(AVObject album) {
        // start records the intent on home. follow checks that intent and builds the page, and
        // idling lets the page's loads finish before the test looks at it.
        MyGalleryDetailActivity.start(home, album.getObjectId());
        MyGalleryDetailActivity detail = follow(home, MyGalleryDetailActivity.class);
        Seed.idle();
        return detail;
    }

    private static RecyclerView grid(Activity screen) {
        // The pull-to-refresh wrapper holds the real RecyclerView, which getRefreshableView
        // returns.
        return ((PullToRefreshRecyclerView) screen.findViewById(R.id.recycerview)).getRefreshableView();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for work on background threads (rx io, the picker's scan), running main-thread callbacks. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms (about 10 s). Each round idles the main looper so callbacks
        // posted from background threads run. done is called once more after Seed.idle, so the
        // assertion reflects the final state.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Seed.idle();
        assertTrue("timed out", done.call());
    }

    /** Waits (the picture loader's batches run on the clock) until the screen's tagged picture holds a bitmap. */
    private static void awaitPicture(Activity screen) throws Exception {
        // Takes the first TagImageView in the window and reads its inner image view. This throws
        // if the screen has no tagged picture.
        ImageView image = (ImageView) find(screen.getWindow().getDecorView(), TagImageView.class).findViewById(R.id.imageview);
        // Up to 250 rounds of 20 ms (about 5 s). Seed.idle in each round lets the loader's timed
        // batches run.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            Seed.idle();
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    private static AVObject fetch(AVObject row) {
        // Queries by objectId and takes the first row, so a missing row fails with an index error
        // rather than a null.
        return rows(new AVQuery<AVObject>(row.getClassName()).whereEqualTo("objectId", row.getObjectId())).get(0);
    }

    @Test
    public void albumShowsPicturesInItsOrderAndTheOwnerEditsADescriptionWhileReading() throws Exception {
        // The descriptions are deliberately out of name order, so the order shown can only come
        // from pic_sort.
        AVObject album = albumWith("第三页", "第一页", "第二页");
        MyGalleryDetailActivity detail = open(album);

        RecyclerView grid = grid(detail);
        assertEquals(3, ComicReadManager.getInstance().getDataCount());
        // a pull-down, the grid laying out again before the answer comes, lists the pictures anew
        View pull = detail.findViewById(R.id.recycerview);
        long t = SystemClock.uptimeMillis();
        // A 500 px downward drag (y from 100 to 600), long enough to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 600, 0));
        // The refresh empties the reader's list at once, before the new answer arrives.
        assertEquals(0, ComicReadManager.getInstance().getDataCount());
        // Forces a layout pass while the list is empty, before Seed.idle delivers the reply, so
        // the grid must still show all pictures after relaying out.
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        Seed.idle();
        assertEquals(3, ComicReadManager.getInstance().getDataCount());
        assertEquals(4, grid.getChildCount()); // and the footer
        // Position 0 holds 第三页, the first id in pic_sort, so the reader opens at page 1/3 with
        // that description.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        ComicReadActivity read = follow(detail, ComicReadActivity.class);
        assertEquals("我的漫画", text(read, R.id.tv_title));
        assertEquals("1/3", text(read, R.id.tv_page));
        assertEquals("第三页", text(read, R.id.tv_desp));

        read.findViewById(R.id.tv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et)).setText("");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et)).setText("封面页");
        edit.findViewById(R.id.btn_save).performClick();
        Seed.idle();
        assertEquals("封面页", text(read, R.id.tv_desp));
        // The first pic_sort id is the picture being read, so its re-fetched row must carry the
        // new description.
        String first = album.getList("pic_sort").get(0).toString();
        assertEquals("封面页", fetch(AVObject.createWithoutData("CircleAlbumPic", first)).getString("description"));

    }

    @Test
    public void ownerUploadsPicturesPickedFromTheMediaStore() throws Exception {
        // Two pictures in one directory and one in another, so MEDIA holds three paths.
        picture("相机", "a.png", 64, 48);
        picture("相机", "b.png", 48, 64);
        picture("截图", "c.png", 32, 32);
        AVObject album = albumWith();
        MyGalleryDetailActivity detail = open(album);

        shadowOf(detail).clickMenuItem(R.id.action_upload);
        final PicSelectActivity picker = follow(detail, PicSelectActivity.class);
        final RecyclerView pics = (RecyclerView) picker.findViewById(R.id.pic_recyclerview);
        // The picker scans on a background thread, so the list fills later.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pics.getAdapter().getItemCount() == 3;
            }
        });
        // folders: every picture first, then one per directory
        ListView folders = (ListView) picker.findViewById(R.id.listview_floder);
        // Three folder entries: one for all pictures plus one for each of the two directories.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals("12", text(picker, R.id.tv_numall).replace("/", ""));
        // Positions 0 and 2 are selected, giving a selected count of 2.
        pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_check).performClick();
        pics.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_check).performClick();
        assertEquals("2", text(picker, R.id.tv_numselected));
        picker.findViewById(R.id.fl_finish).performClick();
        assertTrue(picker.isFinishing());

        // The upload runs in the background and reports with a toast, so the test waits for that
        // exact text.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ("成功上传2张图片").equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // Ordered by creation so the two ids can be compared with pic_sort's order.
        List<AVObject> uploaded = rows(new AVQuery<AVObject>("CircleAlbumPic").whereEqualTo("album_class", album)
                .orderByAscending("createdAt"));
        assertEquals(2, uploaded.size());
        AVObject saved = fetch(album);
        // The album now lists both new ids in upload order, and the empty album's default cover
        // has been replaced by one of the uploaded files.
        assertEquals(Arrays.asList(uploaded.get(0).getObjectId(), uploaded.get(1).getObjectId()), saved.getList("pic_sort"));
        // the default cover gives way to an uploaded picture
        assertTrue(Arrays.asList(uploaded.get(0).getString("img"), uploaded.get(1).getString("img")).contains(saved.getString("cover")));
        assertTrue(new File(Uri.parse(saved.getString("cover")).getPath()).isFile());
        // The reader's list has been reloaded with the two uploads.
        assertEquals(2, ComicReadManager.getInstance().getDataCount());
    }

    @Test
    public void coverPickerTakesOnePictureAndSetsTheCover() throws Exception {
        picture("相机", "a.png", 64, 48);
        picture("相机", "b.png", 48, 64);
        AVObject album = albumWith();
        MyGalleryDetailActivity detail = open(album);

        shadowOf(detail).clickMenuItem(R.id.action_cover);
        PicSelectActivity picker = follow(detail, PicSelectActivity.class);
        final RecyclerView pics = (RecyclerView) picker.findViewById(R.id.pic_recyclerview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pics.getAdapter().getItemCount() == 2;
            }
        });
        // The cover picker allows only one picture: the second click is refused with a toast and
        // the count stays at 1.
        pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_check).performClick();
        pics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_check).performClick();
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(picker, R.id.tv_numselected));
        picker.findViewById(R.id.fl_finish).performClick();

        await(new Callable<Boolean>() {
            public Boolean call() {
                return "封面设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // The saved cover must differ from DEFAULT_COVER and point to a file that exists.
        String cover = fetch(album).getString("cover");
        assertNotEquals(DEFAULT_COVER, cover);
        assertTrue(new File(Uri.parse(cover).getPath()).isFile());
    }

    @Test
    public void ownerSortsPicturesByDragAndTheOrderIsSaved() throws Exception {
        AVObject album = albumWith("甲", "乙", "丙");
        // The ids of 甲, 乙 and 丙, in that order.
        List<?> before = album.getList("pic_sort");
        MyGalleryDetailActivity detail = open(album);

        shadowOf(detail).clickMenuItem(R.id.action_sort_pic);
        PicSortActivity sort = follow(detail, PicSortActivity.class);
        Seed.idle();
        RecyclerView grid = (RecyclerView) sort.findViewById(R.id.recycerview);
        assertEquals(3, grid.getAdapter().getItemCount());

        // The ItemTouchHelper is the grid's first item decoration. Its private mCallback is read
        // by reflection so that onMove can be called directly instead of simulating a drag.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(grid,
                grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(2));
        sort.findViewById(R.id.tv_rightbtn).performClick();
        Seed.idle();

        assertEquals(Arrays.asList(before.get(1), before.get(2), before.get(0)), fetch(album).getList("pic_sort"));
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertTrue(sort.isFinishing());

        // Hands RESULT_OK back to the album page with the intent it started for a result, so it
        // reloads the reader's list.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Seed.idle();
        // The reader now follows the new order: 乙 first and 甲 last.
        assertEquals("乙", ComicReadManager.getInstance().getData(0).getPicname());
        assertEquals("甲", ComicReadManager.getInstance().getData(2).getPicname());
    }

    @Test
    public void readerAddsAMovedTagToAPictureAndSavesIt() throws Exception {
        AVObject album = albumWith("第一页");
        MyGalleryDetailActivity detail = open(album);
        grid(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        ComicReadActivity read = follow(detail, ComicReadActivity.class);
        // The add-tag control is checked only after the picture has a bitmap.
        awaitPicture(read);
        assertEquals(View.VISIBLE, read.findViewById(R.id.tv_add_tag).getVisibility());

        read.findViewById(R.id.tv_add_tag).performClick();
        EditTagActivity tagging = follow(read, EditTagActivity.class);
        Seed.idle();
        awaitPicture(tagging);
        tagging.findViewById(R.id.btn_add_tag).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with an empty caption keeps the dialog open and adds no tag group.
        add.findViewById(R.id.btn_save).performClick();
        assertTrue("an empty caption is not added", add.isShowing());
        assertEquals(0, find(tagging.getWindow().getDecorView(), TagImageView.class).getTagGroupModelList().size());
        ((EditText) add.findViewById(R.id.et)).setText("好可爱");
        add.findViewById(R.id.btn_save).performClick();
        Seed.idle();

        TagViewGroup tag = find(tagging.getWindow().getDecorView(), TagViewGroup.class);
        View layer = (View) tag.getParent();
        assertTrue(layer.getWidth() > 0);
        // The drag moves the tag right by a quarter of the layer's width. The asserted 0.75 and
        // 0.5 mean the tag started at the layer's centre: 0.5 + 0.25 = 0.75 across, with y
        // unchanged.
        float dx = layer.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));

        tagging.findViewById(R.id.fl_save).performClick();
        // The tag row is saved in the background, so the test waits until exactly one row exists.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(new AVQuery<AVObject>("CircleAlbumPicInsert")).size() == 1;
            }
        });
        AVObject saved = rows(new AVQuery<AVObject>("CircleAlbumPicInsert")).get(0);
        assertEquals("好可爱", saved.getString("content"));
        assertEquals(0.75, saved.getDouble("precent_x"), 0.01);
        assertEquals(0.5, saved.getDouble("precent_y"), 0.01);
        // The tag belongs to the album's only picture.
        assertEquals(album.getList("pic_sort").get(0), saved.getAVObject("album_pic").getObjectId());
        assertEquals(Activity.RESULT_OK, shadowOf(tagging).getResultCode());

        // Delivers the editor's result to the reader, which then shows its caption label.
        shadowOf(read).receiveResult(shadowOf(read).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("字幕：全部", text(read, R.id.tv_tag));
    }

    @Test
    public void ownerRenamesAndHidesTheAlbumInItsSettings() throws Exception {
        AVObject album = albumWith();
        MyGalleryDetailActivity detail = open(album);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        GalleyConfigActivity config = follow(detail, GalleyConfigActivity.class);
        Seed.idle();

        // Renaming through the dialog updates both the stored name and the settings screen.
        config.findViewById(R.id.rl_name).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et)).setText("新名字");
        edit.findViewById(R.id.btn_save).performClick();
        Seed.idle();
        assertEquals("新名字", fetch(album).getString("name"));
        assertEquals("新名字", text(config, R.id.tv_name));

        // Toggling the switch stores attribute 0. In GalleryBrowseTest that value keeps an album
        // out of public lists.
        config.findViewById(R.id.sw).performClick();
        Seed.idle();
        assertEquals(0, fetch(album).getInt("attribute"));

        // Private now: the owner's gallery still lists it, another user's gallery search does not find it.
        home.findViewById(R.id.iv_avatar).performClick();
        MyPageActivity page = follow(home, MyPageActivity.class);
        Seed.idle();
        page.findViewById(R.id.ll_gallery).performClick();
        MyGalleryActivity mine = follow(page, MyGalleryActivity.class);
        Seed.idle();
        assertTrue(GalleryBrowseTest.texts(mine.getWindow().getDecorView()).contains("新名字"));
        // Switches the logged-in user on the same home screen, so the search that follows runs as
        // someone else.
        Seed.loggedIn("路人");
        home.findViewById(R.id.iv_album).performClick();
        AllGalleryActivity gallery = follow(home, AllGalleryActivity.class);
        gallery.findViewById(R.id.iv_search).performClick();
        SearchGalleryActivity search = follow(gallery, SearchGalleryActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_search);
        key.setText("新名字");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Seed.idle();
        assertFalse(GalleryBrowseTest.texts(search.findViewById(R.id.recycerview)).contains("新名字"));
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null if none
     * matches. Callers here use the result directly, so a missing view fails with a null
     * dereference.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
