/*
 * Robolectric tests that drive the app's topic screens end to end against rows seeded through
 * Seed, then check both what the views show and which rows the backend holds afterwards, read back
 * with Ui.rows. Each test starts from setUp's fresh author and circle. It opens a screen from
 * MainActivity or MainActivity2017, follows each started intent with Ui.next or by building the
 * activity from that intent, and lets queued work run with settle. Results between screens are
 * handed back by hand with receiveResult. The helpers below do the rest: tap for ButterKnife
 * clicks, clickText for finding views by text, and PhonePictures with phonePicture for a
 * one-picture MediaStore.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dornevo.picselector.PicSelectActivity;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AllArticleCommentReplyActivity;
import com.dratara.pracg.activity.AtUserSuggestionActivity;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.EditCommentActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.activity.TopicEditActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.home.HomeFeedTest;
import com.dratara.pracg.views.MentionEditText;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Topics: reading one, liking, collecting and sharing it, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * Topic author, recreated before each test; the tests write topics and replies under this
     * user.
     */
    private AVUser author;
    /**
     * Circle the seeded topics belong to, built in setUp around author.
     */
    private AVObject group;

    @Before
    public void setUp() throws Exception {
        // Reset runs before any seeding because later counts, such as zero AdmireRelation rows
        // with no filter, assume only this test's rows exist.
        Seed.reset();
        author = Seed.user("小樱", "secret");
        group = CirclesTest.circle("火影圈", 5, Seed.row("CircleGroupClass", "name", "动画圈子"), author);
    }

    /**
     * Ui.page casts the pager's adapter to FragmentPagerAdapter and returns the page fragment's
     * view, so this depends on vp_main using that adapter and the circle page sitting at index 0.
     */
    private static View circleTab(MainActivity main) {
        return Ui.page((ViewPager) main.findViewById(R.id.vp_main), 0);
    }

    @Test
    public void readATopicFromTheCircleList() throws Exception {
        AVObject topic = CirclesTest.article("秋季新番", author, "普通", group);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView list = Ui.find(circleTab(main), PullToRefreshListView.class).getRefreshableView();
        // Position 1 rather than 0 is the row that opens the single seeded topic, as the objId
        // check below confirms.
        list.performItemClick(null, 1, 0);
        CircleArticleActivity2017 read = next(main, CircleArticleActivity2017.class);
        assertEquals(topic.getObjectId(), read.getIntent().getStringExtra("objId"));

        // The head carries the body, shown in the web view; with no comments it is the only row.
        RecyclerView rows = Ui.find(read.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Relayout binds the head row, and settle lets the web view's load run; only then has the
        // shadow recorded any loaded data.
        Ui.relayout(rows);
        settle();
        WebView body = Ui.find(rows, WebView.class);
        // The shadow keeps the data of the last loadDataWithBaseURL call, so this sees the HTML
        // the head handed to the web view.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("秋季新番的正文"));
    }

    @Test
    public void readATopicFromTheHomeListCommentShareAndGoBack() throws Exception {
        AVObject topic = CirclesTest.article("秋季新番", author, "普通", group);
        // The home list here opens the topic through this link row; the Tag pointer is built from
        // an id alone with createWithoutData, so nothing is fetched for it.
        Seed.row("TRCircleArticle", "target", topic, "istop", 0, "type", 0, "lastreply", new java.util.Date(),
                "tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
        // A logged-in user is set before the home screen is built, so commenting below does not
        // detour to log-in.
        Seed.loggedIn("阿明");
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        settle();
        home.findViewById(R.id.ll_content).performClick();
        CircleArticleActivity2017 read = next(home, CircleArticleActivity2017.class);

        // The head shows the topic's title, its author and its circle.
        RecyclerView rows = Ui.find(read.getWindow().getDecorView(), RecyclerView.class);
        Ui.relayout(rows);
        assertShows(rows, "秋季新番", "小樱", "火影圈");

        // The comment icon opens the editor for the topic; the sent comment shows once it closes.
        read.findViewById(R.id.iv_comment).performClick();
        // The editor is started for a result, which is how the reader learns a comment was sent.
        Intent write = shadowOf(read).getNextStartedActivityForResult().intent;
        assertEquals(EditCommentActivity.class.getName(), write.getComponent().getClassName());
        // Building the editor from the very intent the reader started gives it the topic's extras.
        EditCommentActivity edit = Robolectric.buildActivity(EditCommentActivity.class, write).setup().get();
        settle();
        Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class).setText("好看");
        tap(edit, R.id.tv_publish);
        settle();
        // The editor's result code and intent are passed to the reader's onActivityResult by hand;
        // settle then lets the reader reload its rows.
        shadowOf(read).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        // Head plus the one new comment: 1 + 1 = 2 rows.
        assertEquals(1 + 1, rows.getAdapter().getItemCount());

        // Share offers the topic's link with its title; back closes the screen.
        read.findViewById(R.id.iv_circle_article_share).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        // String.valueOf turns a null clipboard text into "null", so the assertion fails with a
        // message rather than a NullPointerException.
        String copied = String.valueOf(((ClipboardManager) read.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
        assertTrue(copied, copied.contains("秋季新番") && copied.contains(topic.getObjectId()));
        read.findViewById(R.id.iv_circle_article_back).performClick();
        assertTrue(read.isFinishing());
    }

    @Test
    public void readATopicsCommentsPageByPage() throws Exception {
        AVObject topic = CirclesTest.article("秋季新番", author, "普通", group);
        AVUser fan = Seed.user("鸣人", "secret");
        AVObject first = null;
        // Eleven top-level comments, one more than the ten the first page holds, so exactly one
        // remains for the pull-up.
        for (int i = 1; i <= 11; i++) {
            AVObject c = Seed.row("CircleComment", "content", "<p>评论" + i + "</p>", "article", topic, "group", group, "author", fan);
            // Keeps only the first comment made (评论1); the reply seeded next points at it through
            // parent_id.
            first = first == null ? c : first;
        }
        Seed.row("CircleComment", "content", "<p>楼中回复</p>", "article", topic, "group", group, "author", author, "parent_id", first);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Ui.find(circleTab(main), PullToRefreshListView.class).getRefreshableView().performItemClick(null, 1, 0);
        CircleArticleActivity2017 read = next(main, CircleArticleActivity2017.class);

        // The head, then the first ten comments oldest first (a reply to a comment is not one of
        // them); pulling up brings the eleventh, then loading more is off.
        PullToRefreshRecyclerView list = read.findViewById(R.id.recycerview);
        RecyclerView rows = list.getRefreshableView();
        // Head plus the first page: 1 + 10 = 11. The reply to 评论1 has parent_id set and is not
        // among them.
        assertEquals(1 + 10, rows.getAdapter().getItemCount());
        // A holder exists only for a laid-out position, so the list scrolls there and lays out
        // before findViewHolderForAdapterPosition is used.
        rows.scrollToPosition(1);
        Ui.relayout(rows);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertShows(row, "鸣人");
        // The stored text is <p>评论1</p>; the row shows it without the tags, and trim drops any
        // whitespace left around it.
        assertEquals("评论1", ((TextView) row.findViewById(R.id.tv_content)).getText().toString().trim());
        // The avatar opens the author's page; the row opens the comment's replies.
        row.findViewById(R.id.iv_avatar).performClick();
        assertEquals(fan.getObjectId(), next(read, OtherPageActivity.class).getIntent().getStringExtra("id"));
        row.performClick();
        assertEquals(first.getObjectId(), next(read, AllArticleCommentReplyActivity.class).getIntent().getStringExtra("id"));

        // True means the drag was taken over and released; the settle inside pullUp lets the
        // eleventh comment arrive, giving 1 + 11 rows.
        assertTrue(Ui.pullUp(list));
        assertEquals(1 + 11, rows.getAdapter().getItemCount());
        // After the last, short page, loading more is off, so the drag is not intercepted and
        // pullUp answers false.
        assertFalse(Ui.pullUp(list));
    }

    @Test
    public void likeCollectAndShareATopicFromTheCircleList() throws Exception {
        AVObject topic = CirclesTest.article("秋季新番", author, "普通", group);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View tab = circleTab(main);

        // Logged out: liking sends to log-in and stores nothing.
        tab.findViewById(R.id.iv_like_circle).performClick();
        // The like tap while logged out starts LoginActivity instead of writing anything.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A null key puts no filter on the query, so this counts every AdmireRelation row.
        assertEquals(0, rows("AdmireRelation", null, null).size());

        AVUser me = Seed.loggedIn("阿明");
        tab.findViewById(R.id.iv_like_circle).performClick();
        settle();
        List<AVObject> likes = rows("AdmireRelation", "user", me);
        assertEquals(1, likes.size());
        // The like row points at the topic through its article_id pointer.
        assertEquals(topic.getObjectId(), likes.get(0).getAVObject("article_id").getObjectId());
        tab.findViewById(R.id.iv_like_circle).performClick();
        settle();
        // Second tap on the same icon removes the row the first tap added.
        assertEquals("a second tap takes the like back", 0, rows("AdmireRelation", "user", me).size());

        tab.findViewById(R.id.iv_collect_circle).performClick();
        settle();
        // Ui.rows matches the article_id pointer by objectId.
        assertEquals(1, rows("CollectRelation", "article_id", topic).size());

        // Share: the sheet offers the channels; QQ answers "not installed" quietly, a copied link lands on the clipboard.
        tab.findViewById(R.id.iv_share_circle).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertShows(sheet, "QQ", "微信好友", "朋友圈", "新浪微博", "复制链接");
        // Only that the QQ tap runs through without a crash is required; settle lets any posted
        // work finish.
        clickText(sheet, "QQ");
        settle();
        // The sheet is opened again and looked up afresh as the latest dialog, since the QQ tap
        // went through the earlier one.
        tab.findViewById(R.id.iv_share_circle).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = String.valueOf(clip.getText());
        assertTrue(copied, copied.contains("秋季新番") && copied.contains(topic.getObjectId()));
    }

    /** A tap on a ButterKnife @OnClick view: it takes the next tap only after the main thread ran. */
    static void tap(Activity screen, int id) {
        // ButterKnife's debouncing listener ignores further clicks until a re-enable it posts to
        // the main thread has run, so idling right after the click keeps the next tap from being
        // dropped.
        screen.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Walks the whole tree, root first, invisible views included, and clicks the first TextView
     * whose text equals text exactly; a missing text fails the test with "no " and that text.
     */
    private static void clickText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Pre-order list of root and every descendant; recursion goes as deep as the view tree.
     */
    private static List<View> all(View root) {
        List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** MediaStore as the phone's picture store answers: one picture. */
    public static class PhonePictures extends ContentProvider {
        /**
         * Static so that phonePicture can set it before the provider instance exists; every query
         * answers with it, and it stays set across tests.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes change nothing: insert answers null, and delete and update report zero rows.
         */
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

    /** A picture on the phone, as MediaStore lists it for the picker. */
    private static String phonePicture() throws Exception {
        // A real PNG file in the app's cache directory, so the picker has an actual image to open
        // at the listed path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sakura.png");
        // A 40×30 bitmap filled with a single colour, written as PNG (a lossless format, so the
        // quality of 100 has no effect).
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff8800);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Path is set before the provider is registered, so the first query already answers with
        // this file.
        PhonePictures.path = file.getAbsolutePath();
        // Registering under MediaStore.AUTHORITY sends the picker's MediaStore queries to
        // PhonePictures.
        Robolectric.buildContentProvider(PhonePictures.class).create(MediaStore.AUTHORITY);
        return file.getAbsolutePath();
    }

    private static void logIn(String name) {
        // No callback is given; Seed.idle lets the log-in complete, so AVUser.getCurrentUser() is
        // this user afterwards.
        AVUser.logInInBackground(name, "secret", null);
        Seed.idle();
    }

    @Test
    public void writeATopicFromTheHomeFab() throws Exception {
        // Must run before the picker opens, since the picker lists whatever PhonePictures answers.
        phonePicture();
        AVUser friend = Seed.user("鸣人", "secret");
        AVUser fan = Seed.user("路人", "secret");
        AVUser me = Seed.user("阿明", "secret");
        // Following happens as the current user, so each follow is sent while its follower is
        // logged in: 路人 follows 阿明 (the follower whose inbox is checked at the end), then 阿明
        // follows 鸣人 (the friend the @ suggestions show).
        logIn("路人");
        AVUser.getCurrentUser().followInBackground(me.getObjectId(), null);
        logIn("阿明");
        AVUser.getCurrentUser().followInBackground(friend.getObjectId(), null);
        Seed.idle();
        // An older topic by the friend, so the refreshed home list can be checked for order: the
        // new topic above 旧话题.
        Seed.row("TRCircleArticle", "tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"),
                "target", CirclesTest.article("旧话题", friend, "普通", group));

        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        settle();
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        TopicEditActivity edit = next(home, TopicEditActivity.class);

        // The screen's own checks: a title first, then some content.
        tap(edit, R.id.tv_publish);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_headline)).setText("我的第一篇");
        tap(edit, R.id.tv_publish);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // Choosing 动画 here decides the circle tag the saved topic is linked to.
        clickText(edit.findViewById(R.id.flow_layout_publish), "动画");
        MentionEditText text = Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class);
        // Focus comes first; typing @ into the focused editor then starts the suggestion screen
        // for a result.
        text.requestFocus();
        text.append("大家好");
        text.append("@");
        Intent at = shadowOf(edit).getNextStartedActivityForResult().intent;
        AtUserSuggestionActivity pick = Robolectric.buildActivity(AtUserSuggestionActivity.class, at).setup().get();
        settle();
        RecyclerView friends = pick.findViewById(R.id.recycerview);
        Ui.relayout(friends);
        assertShows(friends, "鸣人");
        // The first row is 鸣人, the one user 阿明 follows; picking it finishes the suggestion screen
        // with its result.
        friends.getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        shadowOf(edit).receiveResult(at, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        // A sticker from the face panel (the keyboard is up while typing, as the layout reports),
        // then a picture from the phone through the picker.
        edit.onKeyBoardStateChange(-3);
        tap(edit, R.id.iv_open_face);
        Ui.relayout(edit.findViewById(R.id.emotion_container));
        GridView stickers = Ui.find(edit.findViewById(R.id.emotion_container), GridView.class);
        // The first sticker; the saved HTML is later expected to hold a bracketed word for it.
        stickers.performItemClick(null, 0, 0);
        tap(edit, R.id.iv_open_image);
        edit.findViewById(R.id.btn_localpic).performClick();
        PicSelectActivity picker = next(edit, PicSelectActivity.class);
        RecyclerView grid = picker.findViewById(R.id.pic_recyclerview);
        Ui.relayout(grid);
        // Checks the first (and only) picture, then finishes the picker, which hands the choice
        // back to the editor.
        grid.getChildAt(0).findViewById(R.id.fl_check).performClick();
        picker.findViewById(R.id.fl_finish).performClick();
        assertTrue(picker.isFinishing());

        tap(edit, R.id.tv_publish);
        settle();
        // A finished editor means publishing went through both checks and completed.
        assertTrue(edit.isFinishing());

        // A pull-down brings it to the top of the home list; 我的 → 话题 → 发表的话题 lists it.
        HomeFeedTest.drag(home.findViewById(R.id.recycerview), 800);
        assertEquals(Arrays.asList("我的第一篇", "旧话题"), HomeFeedTest.texts(home, R.id.tv_title_circle));
        home.findViewById(R.id.iv_avatar).performClick();
        MyPageActivity page = next(home, MyPageActivity.class);
        page.findViewById(R.id.ll_topic).performClick();
        // Page 1 of the pager is the published-topics page; showPage settles so its lazy load has
        // run before it is laid out.
        View published = Ui.showPage((ViewPager) next(page, MyTopicActivity.class).findViewById(R.id.viewpager), 1);
        Ui.relayout(published);
        assertShows(published, "我的第一篇");

        List<AVObject> topics = rows("CircleArticle", "author", me);
        assertEquals(1, topics.size());
        AVObject topic = topics.get(0);
        String html = topic.getString("content");
        assertEquals("我的第一篇", topic.getString("title"));
        assertTrue(html, html.contains("大家好@鸣人"));
        // (?s) lets . cross line breaks, so the pattern only requires a [word] token somewhere in
        // the HTML.
        assertTrue(html, html.matches("(?s).*\\[\\w+\\].*"));
        String picture = topic.getJSONArray("image").getString(0);
        // The first saved image URL must also appear as an img src in the body, tying the picture
        // into the text.
        assertTrue(html, html.contains("<img src=\"" + picture + "\""));

        // Saved in the chosen circle (the tag the screen maps 动画 to) besides the common one.
        List<String> tags = new java.util.ArrayList<>();
        for (AVObject link : rows("TRCircleArticle", "target", topic)) {
            tags.add(link.getAVObject("tag").getObjectId());
        }
        // containsAll allows further links; both the chosen circle's tag and the common tag must
        // be present.
        assertTrue(tags.toString(), tags.containsAll(Arrays.asList("58620c4461ff4b0068abe460", "57d34e34810d312e60799b20")));
        // The status went to the follower's inbox; the mentioned friend got an @ message.
        List<AVObject> inbox = rows("_Status", "owner", fan);
        assertEquals(1, inbox.size());
        // The status payload's target is the topic's objectId, not a pointer.
        assertEquals(topic.getObjectId(), ((java.util.Map<?, ?>) inbox.get(0).get("data")).get("target"));
        List<AVObject> at2 = rows("MessageFlow", "articleUser", friend);
        assertEquals(1, at2.size());
        // The mentioned friend's message is of type at.
        assertEquals("at", at2.get(0).getString("type"));
    }

    @Test
    public void aTopicWithNoTagStillTellsTheMentionedUser() throws Exception {
        AVUser friend = Seed.user("鸣人", "secret");
        Seed.loggedIn("阿明");
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        settle();
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        TopicEditActivity edit = next(home, TopicEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_headline)).setText("无标签");
        MentionEditText text = Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class);
        text.requestFocus();
        text.append("@");
        // The friend picked in the suggestions, as the picker answers (its own path is tested above).
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", friend.getObjectId()).putExtra("name", "鸣人"));
        // Title and content are both set here and no circle is picked, so this publishes a topic
        // without a circle tag.
        tap(edit, R.id.tv_publish);
        settle();

        assertTrue(edit.isFinishing());
        List<AVObject> messages = rows("MessageFlow", "articleUser", friend);
        assertEquals(1, messages.size());
        assertEquals("at", messages.get(0).getString("type"));
    }

    @Test
    public void aTopicWrittenInTheAppOpensAndTakesAComment() throws Exception {
        AVUser me = Seed.loggedIn("阿明");
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        settle();
        home.findViewById(R.id.ll_circle_send_topic).performClick();
        TopicEditActivity edit = next(home, TopicEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_headline)).setText("我的第一篇");
        // Here 动画 is picked in the flow layout, yet the topic is later read as having no circle.
        clickText(edit.findViewById(R.id.flow_layout_publish), "动画");
        Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class).setText("大家好");
        tap(edit, R.id.tv_publish);
        settle();

        // The topic has no circle; from its home row the head shows its title and body.
        HomeFeedTest.drag(home.findViewById(R.id.recycerview), 800);
        home.findViewById(R.id.ll_content).performClick();
        CircleArticleActivity2017 read = next(home, CircleArticleActivity2017.class);
        RecyclerView rows = Ui.find(read.getWindow().getDecorView(), RecyclerView.class);
        Ui.relayout(rows);
        settle();
        assertShows(rows, "我的第一篇", "阿明");
        String html = shadowOf(Ui.find(rows, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("大家好"));

        read.findViewById(R.id.iv_comment).performClick();
        Intent write = shadowOf(read).getNextStartedActivityForResult().intent;
        EditCommentActivity comment = Robolectric.buildActivity(EditCommentActivity.class, write).setup().get();
        settle();
        Ui.find(comment.findViewById(R.id.richeditor), MentionEditText.class).setText("沙发");
        tap(comment, R.id.tv_publish);
        settle();
        List<AVObject> saved = rows("CircleComment", "author", me);
        assertEquals(1, saved.size());
        // The saved comment's article pointer must be the topic the reader was opened with.
        assertEquals(read.getIntent().getStringExtra("objId"), saved.get(0).getAVObject("article").getObjectId());
        shadowOf(read).receiveResult(write, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        settle();
        // Head plus the new comment, once the editor's result has been passed back by hand.
        assertEquals(1 + 1, rows.getAdapter().getItemCount());
    }
}
