/*
 * Drives the app's picture screens end to end under Robolectric. Each test seeds rows through Seed
 * and opens screens the way a user would, following each started intent with follow. It then
 * clicks views and reads back stored rows, toasts, dialogs or view state. An album built by
 * wikiAlbum and opened through openFromWiki feeds the gallery, big-picture, comment and upload
 * tests. The upload path also needs the static picked path set and the Media provider registered
 * before the pick result arrives. Work that finishes later is waited on with Seed.idle() after
 * each action, or with await, which polls a condition while advancing the main looper.
 */
package com.dratara.pracg.gallery;

import static com.dratara.pracg.gallery.GalleryBrowseTest.album;
import static com.dratara.pracg.gallery.GalleryBrowseTest.follow;
import static com.dratara.pracg.gallery.GalleryBrowseTest.rows;
import static com.dratara.pracg.gallery.GalleryBrowseTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.SinglePicActivity;
import com.dratara.pracg.activity.TopicEditActivity;
import com.dratara.pracg.activity.WikiAlbumActivity;
import com.dratara.pracg.activity.gallery.BigPicActivity;
import com.dratara.pracg.activity.gallery.GalleryDetailActivity;
import com.dratara.pracg.activity.gallery.PicCommentActivity;
import com.dratara.pracg.activity.gallery.PicSortActivity;
import com.dratara.pracg.activity.gallery.UploadGalleryActivity;
import com.dratara.pracg.activity.gallery.WebviewBigPicActivity;
import com.dratara.pracg.activity.gallery.mygallery.MentionMyGalleryActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;
import com.dratara.pracg.fragment.AlbumFragment;
import com.dratara.pracg.views.AlbumDespDialog;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.json.JSONArray;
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
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pictures as a user meets them: a wiki album's gallery with its big pictures (admire, comment),
 * uploading into it, a topic's web pictures, a single picture from the sort screen, sharing a
 * gallery into a topic, and an album's description.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPicturesTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the bitmaps file() writes
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Static because Robolectric builds Media itself and the provider can reach nothing else.
     * pickForUpload sets it before registering the provider, and each query answers with whatever
     * it holds at that moment.
     */
    private static String picked;

    /** The device's MediaStore (Picasso reads it too, so a fresh cursor per query): the picked picture's path. */
    public static class Media extends ContentProvider {
        /**
         * The uri, projection, selection and sort are all ignored: every query answers with one
         * row whose DATA column holds picked.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded; it has nothing to set up.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations are inert: no type, no inserted uri and zero rows changed. The
         * tests only read from this provider.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The album owner and comment author, seeded in setUp. Tests where the viewer must be someone
     * else log in another user themselves.
     */
    private AVUser painter;

    @Before
    public void setUp() throws Exception {
        // Seed.reset() runs first, so the painter and every row a test seeds start from an empty
        // data set.
        Seed.reset();
        painter = Seed.user("画师", "secret");
        // Creates the Download folder on the shadow external storage before any screen opens. The
        // save tests read the written file's path back from a toast.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    /**
     * Writes a 40x30 PNG filled with one colour into the temporary folder. Save tests compare
     * files byte for byte against these, and the upload test expects the stored copy to come back
     * re-encoded.
     */
    private File file(String name) throws Exception {
        File file = temp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A wiki anime's album (AlbumClass) owned by owner, with pictures saved in the order named. */
    private AVObject wikiAlbum(AVUser owner, String... pictures) throws Exception {
        // The album targets anime1, the same id openFromWiki passes to WikiAlbumActivity, and is
        // flagged issuper. piccount equals the number of names given, so two names give piccount
        // 2.
        AVObject album = Seed.row("AlbumClass", "target", "anime1", "object", "WikiAnime", "name", "设定集",
                "issuper", 1, "piccount", pictures.length, "user", owner);
        for (String name : pictures) {
            // Each url points at a file that does not exist, so these pictures are rows with names
            // only.
            Seed.row("AlbumPic", "albumclass", album, "name", name, "url", "file:///nonexistent/" + name + ".jpg");
            // The pause keeps createdAt values apart, so ordering by time is fixed. With "早" saved
            // before "晚", 晚 is the newer one.
            Thread.sleep(5);
        }
        return album;
    }

    /** The anime page's "全部" opens the album list; its album cell opens the gallery. */
    private GalleryDetailActivity openFromWiki() {
        // MainActivity2017 only serves as the host that starts the wiki album screen, with the
        // anime id and page 0.
        Activity host = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        host.startActivity(new Intent(host, WikiAlbumActivity.class).putExtra("id", "anime1").putExtra("p", 0));
        WikiAlbumActivity albums = follow(host, WikiAlbumActivity.class);
        Seed.idle();
        // Only the fragment whose isOffical argument is true gets its first cell clicked; other
        // AlbumFragments are skipped, and if none matches nothing is clicked.
        for (Fragment f : albums.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumFragment && f.getArguments().getBoolean("isOffical")) {
                RecyclerView list = ((PullToRefreshRecyclerView) f.getView().findViewById(R.id.ptrrecyclerview)).getRefreshableView();
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        GalleryDetailActivity gallery = follow(albums, GalleryDetailActivity.class);
        Seed.idle();
        return gallery;
    }

    private static RecyclerView grid(GalleryDetailActivity gallery) {
        return ((PullToRefreshRecyclerView) gallery.findViewById(R.id.ptrrecyclerview)).getRefreshableView();
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows the drawable resource (drawables from one resource share their state). */
    private static boolean shows(Activity screen, int id, int drawable) {
        // getDrawable() on the image view must not be null, or this throws NullPointerException
        // before any comparison.
        return ((ImageView) screen.findViewById(id)).getDrawable().getConstantState()
                == screen.getDrawable(drawable).getConstantState();
    }

    /**
     * Polls done up to 200 times. Between checks it sleeps 50 ms of real time for background
     * threads and advances the main looper's clock by 100 ms, so the wait ends after roughly 10
     * seconds of wall time. A last Seed.idle() and a final check turn a timeout into an assertion
     * failure reading "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Seed.idle();
        assertTrue("timed out", done.call());
    }

    private static void awaitToast(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns "no toast yet" into the text "null", so startsWith never
                // throws. Matching only the prefix lets callers wait for a toast whose tail, such
                // as a path, is not known ahead.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix);
            }
        });
    }

    /** The file a picture viewer's save button wrote, named in its toast. */
    private static File savedFile() throws Exception {
        awaitToast("图片已保存至 ");
        // Cuts the fixed prefix, including its trailing space, off the toast, so whatever follows
        // it, the written path, becomes the returned File.
        return new File(ShadowToast.getTextOfLatestToast().toString().substring("图片已保存至 ".length()));
    }

    @Test
    public void visitorOpensAWikiGalleryViewsABigPictureAndAdmiresIt() throws Exception {
        // The viewer 小樱 is not the album owner. The grid therefore holds just the two pictures,
        // and position 0 is the newer one, 晚.
        wikiAlbum(painter, "早", "晚");
        AVUser me = Seed.loggedIn("小樱");
        GalleryDetailActivity gallery = openFromWiki();
        assertEquals("设定集", text(gallery, R.id.tv_title));
        assertEquals(2, grid(gallery).getAdapter().getItemCount());

        grid(gallery).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        BigPicActivity big = follow(gallery, BigPicActivity.class);
        Seed.idle();
        assertEquals("晚", text(big, R.id.tv_title)); // newest first
        assertTrue(shows(big, R.id.iv_zan, R.drawable.ic_zan));

        big.findViewById(R.id.iv_zan).performClick();
        Seed.idle();
        // The admire is checked in storage, not only on screen: exactly one AlbumPicAdmireRelation
        // for this user, pointing at the 晚 picture.
        List<AVObject> admired = rows(new AVQuery<AVObject>("AlbumPicAdmireRelation").whereEqualTo("user", me));
        assertEquals(1, admired.size());
        assertEquals(rows(new AVQuery<AVObject>("AlbumPic").whereEqualTo("name", "晚")).get(0).getObjectId(),
                admired.get(0).getAVObject("albumpic").getObjectId());
        assertTrue(shows(big, R.id.iv_zan, R.drawable.ic_zan2));

        // swiping shows the other picture, not admired; back again finds the admire
        ((ViewPager) big.findViewById(R.id.picviewpager)).setCurrentItem(1);
        Seed.idle();
        assertEquals("早", text(big, R.id.tv_title));
        assertTrue(shows(big, R.id.iv_zan, R.drawable.ic_zan));
        ((ViewPager) big.findViewById(R.id.picviewpager)).setCurrentItem(0);
        Seed.idle();
        assertTrue(shows(big, R.id.iv_zan, R.drawable.ic_zan2));

        // A second click on the same picture removes the relation. The query has no user filter,
        // so no admire row of anyone may remain.
        big.findViewById(R.id.iv_zan).performClick();
        Seed.idle();
        assertTrue(rows(new AVQuery<AVObject>("AlbumPicAdmireRelation")).isEmpty());
        assertTrue(shows(big, R.id.iv_zan, R.drawable.ic_zan));
    }

    @Test
    public void aSignedOutVisitorSeesAWikiGalleryWithoutTheUploadCell() throws Exception {
        // Nobody logs in here, so the gallery is seen signed out.
        wikiAlbum(painter, "早", "晚");
        GalleryDetailActivity gallery = openFromWiki();
        // Two pictures and no upload cell (the owner's grid has 1 + 2 rows).
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
        grid(gallery).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        // Only the start of BigPicActivity is checked; that screen is never built.
        assertEquals(BigPicActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    private PicCommentActivity comments(AVObject album) {
        // Walks from the wiki gallery to its first picture, then to the big picture's comment
        // button, idling after each screen is built so its data has loaded.
        GalleryDetailActivity gallery = openFromWiki();
        grid(gallery).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        BigPicActivity big = follow(gallery, BigPicActivity.class);
        Seed.idle();
        big.findViewById(R.id.iv_comment).performClick();
        PicCommentActivity screen = follow(big, PicCommentActivity.class);
        Seed.idle();
        return screen;
    }

    private static ListView list(PicCommentActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ptrlistview)).getRefreshableView();
    }

    @Test
    public void bigPictureCommentsListAndPostOne() throws Exception {
        AVObject album = wikiAlbum(painter, "封面");
        // With one picture in the album, the first AlbumPic row is the picture the gallery opens.
        AVObject pic = rows(new AVQuery<AVObject>("AlbumPic")).get(0);
        Seed.row("AlbumPicComment", "albumpic", pic, "author", painter, "content", "画得真好");
        AVUser me = Seed.loggedIn("小樱");
        PicCommentActivity screen = comments(album);
        // The comment screen receives the picture's object id as its id extra.
        assertEquals(pic.getObjectId(), screen.getIntent().getStringExtra("id"));
        List<String> shown = texts(list(screen));
        assertTrue(shown.toString(), shown.contains("画师") && shown.contains("画得真好"));

        // The input row is opened before typing; the save button then posts the box's text.
        screen.findViewById(R.id.ll_new_commnet).performClick();
        Seed.idle(); // ButterKnife takes one click per frame
        ((EditText) screen.findViewById(R.id.et_comment)).setText("我也喜欢");
        screen.findViewById(R.id.iv_save_comment).performClick();
        Seed.idle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        AVObject saved = rows(new AVQuery<AVObject>("AlbumPicComment").whereEqualTo("author", me)).get(0);
        assertEquals("我也喜欢", saved.getString("content"));
        assertEquals(pic.getObjectId(), saved.getAVObject("albumpic").getObjectId());
        // A top-level comment stores both the picture and its album, and has no parent_id.
        assertEquals(album.getObjectId(), saved.getAVObject("albumclass").getObjectId());
        assertNull(saved.get("parent_id"));
        // A further idle before reading the list again, so the row just saved can appear in it.
        Seed.idle();
        assertTrue(texts(list(screen)).contains("我也喜欢"));
    }

    @Test
    public void commentRulesEmptyIsRefusedATapRepliesAndBackLeavesReplying() throws Exception {
        AVObject album = wikiAlbum(painter, "封面");
        AVObject pic = rows(new AVQuery<AVObject>("AlbumPic")).get(0);
        AVObject first = Seed.row("AlbumPicComment", "albumpic", pic, "author", painter, "content", "画得真好");
        AVUser me = Seed.loggedIn("小樱");
        PicCommentActivity screen = comments(album);
        EditText box = (EditText) screen.findViewById(R.id.et_comment);

        screen.findViewById(R.id.ll_new_commnet).performClick();
        Seed.idle();
        // Saving with an empty box stores nothing: the count stays at the one seeded comment.
        screen.findViewById(R.id.iv_save_comment).performClick();
        Seed.idle();
        assertEquals(1, rows(new AVQuery<AVObject>("AlbumPicComment")).size());

        ListView list = list(screen);
        // Tapping the first row, built fresh through the adapter, switches to replying. The hint
        // then names that comment's author, and the next save stores parent_id pointing at that
        // comment.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("回复 画师:", box.getHint().toString());
        box.setText("谢谢");
        screen.findViewById(R.id.iv_save_comment).performClick();
        Seed.idle();
        AVObject reply = rows(new AVQuery<AVObject>("AlbumPicComment").whereEqualTo("author", me)).get(0);
        assertEquals(first.getObjectId(), reply.getAVObject("parent_id").getObjectId());

        // after a saved reply, a new comment is top-level again
        screen.findViewById(R.id.ll_new_commnet).performClick();
        Seed.idle();
        box.setText("新评论");
        screen.findViewById(R.id.iv_save_comment).performClick();
        Seed.idle();
        assertNull(rows(new AVQuery<AVObject>("AlbumPicComment").whereEqualTo("content", "新评论")).get(0).get("parent_id"));
        // Once a top-level comment is saved, the hint is back to its default text.
        assertEquals("让我来吐槽", box.getHint().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_et_comment).getVisibility());
        // Back while the input row is open only hides it and resets the hint; the activity stays
        // open.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_et_comment).getVisibility());
        assertEquals("让我来吐槽", box.getHint().toString());
        assertFalse(screen.isFinishing());
    }

    /** The owner's gallery starts with an upload cell; the picked picture goes to UploadGalleryActivity. */
    private UploadGalleryActivity pickForUpload(AVObject album) throws Exception {
        // The path must be set before the provider is registered and the pick result delivered,
        // because Media answers every query from it.
        picked = file("pick.png").getAbsolutePath();
        // Registers Media under the authority "media", the authority of the uri built below. Media
        // ignores the id at the end of its path.
        Robolectric.setupContentProvider(Media.class, "media");
        Uri media = Uri.parse("content://media/external/images/media/7");
        GalleryDetailActivity gallery = openFromWiki();
        // The owner's grid holds one upload cell plus one picture, 1 + 1 = 2, so position 0 is the
        // upload cell.
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
        grid(gallery).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        // The upload cell starts a pick for a result rather than a screen. The test answers it
        // directly with RESULT_OK and the media uri.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
        UploadGalleryActivity upload = follow(gallery, UploadGalleryActivity.class);
        // The upload screen receives the album's object id as its id extra.
        assertEquals(album.getObjectId(), upload.getIntent().getStringExtra("id"));
        return upload;
    }

    private static List<AVObject> uploaded(final AVObject album) throws Exception {
        // Waits until the album holds two pictures, the seeded one plus the upload, then returns
        // them newest first so index 0 is the upload. An album seeded with any other count would
        // make the wait time out.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(new AVQuery<AVObject>("AlbumPic").whereEqualTo("albumclass", album)).size() == 2;
            }
        });
        return rows(new AVQuery<AVObject>("AlbumPic").whereEqualTo("albumclass", album).orderByDescending("createdAt"));
    }

    @Test
    public void ownerUploadsAPictureIntoTheWikiGallery() throws Exception {
        AVUser me = Seed.loggedIn("小樱");
        AVObject album = wikiAlbum(me, "旧图");
        UploadGalleryActivity upload = pickForUpload(album);
        assertEquals("上传图片", text(upload, R.id.tv_title));
        ((EditText) upload.findViewById(R.id.et_name)).setText("新图");
        upload.findViewById(R.id.tv_rightbtn).performClick();

        // The row is awaited before the toast, so the toast check runs after the save has stored
        // its data.
        AVObject pic = uploaded(album).get(0);
        awaitToast("保存成功");
        assertEquals("新图", pic.getString("name"));
        // The stored url is a file uri; its path is opened to check the bytes actually written.
        byte[] stored = Files.readAllBytes(new File(Uri.parse(pic.getString("url")).getPath()).toPath());
        assertEquals((byte) 0xFF, stored[0]); // compressed to JPEG
        assertEquals((byte) 0xD8, stored[1]);
        // A successful save finishes the upload screen.
        assertTrue(upload.isFinishing());
    }

    @Test
    public void uploadNamesAnUnnamedPictureAndRefusesWithoutAnAlbum() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        // Built directly with only a picture uri and no id extra, so the screen has no album to
        // save into.
        UploadGalleryActivity lost = Robolectric.buildActivity(UploadGalleryActivity.class,
                new Intent(host, UploadGalleryActivity.class).setData(Uri.fromFile(file("x.png")))).setup().get();
        // The latest dialog is recorded before the click. The identity check afterwards shows the
        // refusal showed only a toast and opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        lost.findViewById(R.id.tv_rightbtn).performClick();
        assertEquals("相册不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        AVUser me = Seed.loggedIn("小樱");
        AVObject album = wikiAlbum(me, "旧图");
        UploadGalleryActivity upload = pickForUpload(album);
        // The name field is left empty, so the stored picture gets the default name 未命名.
        upload.findViewById(R.id.tv_rightbtn).performClick();
        assertEquals("未命名", uploaded(album).get(0).getString("name"));
    }

    @Test
    public void topicPictureTapOpensTheWebPicturesAndSavesTheShownOne() throws Exception {
        File a = file("a.png");
        File b = file("b.png");
        AVObject group = Seed.row("CircleGroup", "name", "默认圈");
        // The topic's HTML holds two img tags, a first and b second, both as local file uris.
        AVObject topic = Seed.row("CircleArticle", "group", group, "title", "图帖", "status", "正常", "type", "普通",
                "content", "<p>看图</p><img src=\"" + Uri.fromFile(a) + "\"><img src=\"" + Uri.fromFile(b) + "\">",
                "istop", "不置顶", "image", new JSONArray(), "author", painter, "hot_value", 1, "reply", 0, "admire", 0, "collect", 0);
        Activity host = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        CircleArticleActivity2017.start(host, topic.getObjectId(), false);
        final CircleArticleActivity2017 read = follow(host, CircleArticleActivity2017.class);
        final WebView[] body = new WebView[1];
        // The WebView is looked up again on every poll until it exists in the decor view tree and
        // has the imagelistener bridge registered.
        await(new Callable<Boolean>() {
            public Boolean call() {
                body[0] = find(read.getWindow().getDecorView(), WebView.class);
                return body[0] != null && shadowOf(body[0]).getJavascriptInterface("imagelistener") != null;
            }
        });
        // the page's script calls window.imagelistener.openImage(index) when the second image is tapped
        Object bridge = shadowOf(body[0]).getJavascriptInterface("imagelistener");
        // The bridge's class may not be public, so setAccessible lets reflection reach openImage.
        // The index goes in as the string "1", the second image.
        Method open = bridge.getClass().getMethod("openImage", String.class);
        open.setAccessible(true);
        open.invoke(bridge, "1");

        WebviewBigPicActivity big = follow(read, WebviewBigPicActivity.class);
        ViewPager pager = (ViewPager) big.findViewById(R.id.picviewpager);
        // The pager holds both images and opens at the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The four views listed here are all gone in the web picture viewer.
        for (int hidden : new int[]{R.id.iv_zan, R.id.iv_comment, R.id.iv_zhuanfa, R.id.tv_time}) {
            assertEquals(View.GONE, big.findViewById(hidden).getVisibility());
        }
        // The pager moves back to the first image before saving, so the saved bytes are compared
        // with a.png.
        pager.setCurrentItem(0);
        big.findViewById(R.id.iv_save).performClick();
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(savedFile().toPath()));
    }

    @Test
    public void sortScreenPictureOpensAloneAndIsSaved() throws Exception {
        AVUser me = Seed.loggedIn("小樱");
        File img = file("page.png");
        // album and texts come from GalleryBrowseTest.
        AVObject album = album(me, "我的漫画");
        AVObject pic = Seed.row("CircleAlbumPic", "album_class", album, "user", me, "description", "第一页",
                "img", Uri.fromFile(img).toString(), "width", 40, "height", 30);
        // pic_sort lists the album's picture ids in display order. With one id, the sort grid has
        // one cell.
        album.put("pic_sort", new ArrayList<>(Arrays.asList(pic.getObjectId())));
        album.save();
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        MyGalleryDetailActivity.start(home, album.getObjectId());
        MyGalleryDetailActivity detail = follow(home, MyGalleryDetailActivity.class);
        Seed.idle();
        // The sort screen is reached only through the detail screen's menu item.
        shadowOf(detail).clickMenuItem(R.id.action_sort_pic);
        PicSortActivity sorting = follow(detail, PicSortActivity.class);
        Seed.idle();
        RecyclerView grid = (RecyclerView) sorting.findViewById(R.id.recycerview);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();

        SinglePicActivity single = follow(sorting, SinglePicActivity.class);
        assertEquals(View.VISIBLE, single.findViewById(R.id.photoview).getVisibility());
        // In this viewer the iv_zan button saves the picture, and the saved copy must match the
        // source file's bytes.
        single.findViewById(R.id.iv_zan).performClick();
        assertArrayEquals(Files.readAllBytes(img.toPath()), Files.readAllBytes(savedFile().toPath()));
        // A tap on the photo itself finishes the viewer.
        single.findViewById(R.id.photoview).performClick();
        assertTrue(single.isFinishing());
    }

    @Test
    public void topicEditorSharesAPublicGalleryPickedFromMentionMyGallery() throws Exception {
        AVObject sakura = album(painter, "樱花相册");
        // The second album sets attribute to 0 and must be left out of the share list, while the
        // first one is listed.
        album(painter, "私密相册", "attribute", 0);
        Seed.loggedIn("小樱");
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        Seed.idle();
        // The editor is reached from the home screen's send-topic action. Its share button starts
        // the album picker for a result.
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        TopicEditActivity edit = follow(home, TopicEditActivity.class);
        edit.findViewById(R.id.btn_sharegallery).performClick();
        Intent share = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker is built from the exact intent the editor sent, so it gets the same extras.
        MentionMyGalleryActivity mention = Robolectric.buildActivity(MentionMyGalleryActivity.class, share).setup().get();
        Seed.idle();
        assertEquals("分享相册", text(mention, R.id.tv_title));
        RecyclerView grid = ((PullToRefreshRecyclerView) mention.findViewById(R.id.recycerview)).getRefreshableView();
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.contains("樱花相册") && !shown.contains("私密相册"));

        // Clicking the album image at position 0 picks 樱花相册, the only album listed.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mention).getResultCode());
        assertEquals(sakura.getObjectId(), shadowOf(mention).getResultIntent().getStringExtra("id"));
        assertTrue(mention.isFinishing());
        // The picker's result is handed back to the editor by hand. The editor then inserts a line
        // naming the owner and the album.
        shadowOf(edit).receiveResult(share, Activity.RESULT_OK, shadowOf(mention).getResultIntent());
        assertTrue(texts(edit.findViewById(R.id.richeditor)).contains("[图集] 画师的相册《樱花相册》"));
    }

    @Test
    public void albumDescriptionOpensInADialogOnlyWhenThereIsOne() throws Exception {
        // album takes extra column/value pairs after the name; here it is a description.
        AVObject described = album(painter, "有简介", "description", "春天拍的照片");
        AVObject bare = album(painter, "无简介");
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();

        MyGalleryDetailActivity.start(home, described.getObjectId());
        MyGalleryDetailActivity detail = follow(home, MyGalleryDetailActivity.class);
        Seed.idle();
        detail.findViewById(R.id.tv_desp).performClick();
        // The dialog must be a showing AlbumDespDialog that holds the description text. Its finish
        // button dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlbumDespDialog && dialog.isShowing());
        assertEquals("春天拍的照片", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        dialog.findViewById(R.id.btn_finish).performClick();
        assertFalse(dialog.isShowing());

        MyGalleryDetailActivity.start(home, bare.getObjectId());
        MyGalleryDetailActivity other = follow(home, MyGalleryDetailActivity.class);
        Seed.idle();
        other.findViewById(R.id.tv_desp).performClick();
        // For an album without a description the click opens nothing, so the latest dialog is
        // still the dismissed one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the given type, or null if none is found.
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
