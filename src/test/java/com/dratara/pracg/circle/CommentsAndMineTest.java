/*
 * Robolectric tests for the comment-reply screen, the comment editor and the my-circles and
 * my-topics pages. setUp seeds one author, one circle in an anime category and one topic in it
 * through CirclesTest's helpers. Each test then adds comments, relations or a logged-in user and
 * opens screens from the intents their static start methods record on a plain caller activity.
 * open builds a screen and settles its background work. The tests then count adapter rows, pull to
 * load more, tap reply and publish, and read back the CircleComment, MessageFlow and
 * CollectRelation rows written.
 */
package com.dratara.pracg.circle;

import static com.dratara.pracg.circle.Ui.assertShows;
import static com.dratara.pracg.circle.Ui.rows;
import static com.dratara.pracg.circle.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AllArticleCommentReplyActivity;
import com.dratara.pracg.activity.EditCommentActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.mypage.MyCircleActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.views.MentionEditText;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Replies to a comment and writing one; my circles and my topics. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndMineTest {

    /**
     * Fresh for each test: the topic belongs to group and is written by author, and comments below
     * attach to both.
     */
    private AVUser author;
    private AVObject group;
    private AVObject topic;

    @Before
    public void setUp() throws Exception {
        Seed.reset();
        author = Seed.user("小樱", "secret");
        group = CirclesTest.circle("火影圈", 5, Seed.row("CircleGroupClass", "name", "动画圈子"), author);
        topic = CirclesTest.article("秋季新番", author, "普通", group);
    }

    /**
     * Builds and settles in one step so queries started while the screen is set up have finished
     * before assertions; also used to reopen the editor from the same intent after logging in.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        A screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    @Test
    public void repliesPageByPageAndAReplyIsSaved() throws Exception {
        AVUser fan = Seed.user("鸣人", "secret");
        // One top comment by fan and twelve replies by author linked through parent_id, enough for
        // a first page of ten and a second page of two.
        AVObject comment = Seed.row("CircleComment", "content", "<p>好看</p>", "article", topic, "group", group, "author", fan);
        for (int i = 1; i <= 12; i++) {
            Seed.row("CircleComment", "content", "<p>回复" + i + "</p>", "article", topic, "group", group,
                    "author", author, "parent_id", comment);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start records its intent on the caller; the reply screen is then built from that intent.
        AllArticleCommentReplyActivity.start(caller, comment.getObjectId());
        AllArticleCommentReplyActivity replies = open(AllArticleCommentReplyActivity.class,
                shadowOf(caller).getNextStartedActivity());

        // The comment, then ten replies; loading more brings the last two, then paging ends.
        View root = replies.getWindow().getDecorView();
        assertShows(root, "12 条回复");
        PullToRefreshRecyclerView list = replies.findViewById(R.id.ptrrecyclerview);
        // Rows are the comment itself plus the first ten replies.
        assertEquals(1 + 10, list.getRefreshableView().getAdapter().getItemCount());
        assertTrue(Ui.pullUp(list));
        assertEquals(1 + 12, list.getRefreshableView().getAdapter().getItemCount());
        assertFalse(Ui.pullUp(list));

        // "回复" on a reply opens the comment editor for that reply.
        RecyclerView rows = list.getRefreshableView();
        // Scrolled and laid out so child 1, the first reply by author, is bound; replying to it is
        // why the editor shows 回复小樱.
        rows.scrollToPosition(1);
        Ui.relayout(rows);
        rows.getChildAt(1).findViewById(R.id.tv_reply).performClick();
        settle();
        // Taken from the for-result record, since the editor hands the new comment id back as its
        // result.
        Intent write = shadowOf(replies).getNextStartedActivityForResult().intent;
        assertEquals(EditCommentActivity.class.getName(), write.getComponent().getClassName());
        EditCommentActivity edit = open(EditCommentActivity.class, write);
        assertShows(edit.getWindow().getDecorView(), "回复小樱");

        // Publishing with an empty editor is refused with a toast.
        TopicsTest.tap(edit, R.id.tv_publish);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class).setText("我也觉得");
        TopicsTest.tap(edit, R.id.tv_publish);
        settle();
        // No one is logged in yet, so publishing with text sends the user to log-in instead of
        // saving.
        assertEquals("logged out: to log-in", LoginActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Logs in as fan with a null callback; Seed.idle completes the login before the editor is
        // reopened from the same intent.
        AVUser.logInInBackground("鸣人", "secret", null);
        Seed.idle();
        edit = open(EditCommentActivity.class, write);
        Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class).setText("我也觉得");
        TopicsTest.tap(edit, R.id.tv_publish);
        settle();
        // fan now owns the top comment and the new reply; their order is not assumed, so the reply
        // is picked by content.
        List<AVObject> mine = rows("CircleComment", "author", fan);
        assertEquals(2, mine.size());
        AVObject reply = mine.get(0).getString("content").contains("我也觉得") ? mine.get(0) : mine.get(1);
        assertEquals("<p>我也觉得</p>", reply.getString("content"));
        // The reply carries the topic and circle of the comment it answers.
        assertEquals(topic.getObjectId(), reply.getAVObject("article").getObjectId());
        assertEquals(group.getObjectId(), reply.getAVObject("group").getObjectId());
        assertTrue(edit.isFinishing());
        // The editor finishes with RESULT_OK and the new reply's objectId under id.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(reply.getObjectId(), shadowOf(edit).getResultIntent().getStringExtra("id"));
        // Replying also records one MessageFlow row with fan as the operating user.
        assertEquals(1, rows("MessageFlow", "operateUser", fan).size());
    }

    @Test
    public void aReplySentFromTheReplyScreenShowsThere() throws Exception {
        // A comment with no replies, viewed by a logged-in user so publishing saves at once.
        AVObject comment = Seed.row("CircleComment", "content", "<p>好看</p>", "article", topic, "group", group, "author", author);
        Seed.loggedIn("鸣人");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AllArticleCommentReplyActivity.start(caller, comment.getObjectId());
        AllArticleCommentReplyActivity replies = open(AllArticleCommentReplyActivity.class,
                shadowOf(caller).getNextStartedActivity());
        RecyclerView rows = ((PullToRefreshRecyclerView) replies.findViewById(R.id.ptrrecyclerview)).getRefreshableView();
        Ui.relayout(rows);
        assertEquals(1, rows.getAdapter().getItemCount());

        // "回复" on the comment itself; the reply shows under it once the editor closes.
        rows.getChildAt(0).findViewById(R.id.tv_reply).performClick();
        settle();
        Intent write = shadowOf(replies).getNextStartedActivityForResult().intent;
        EditCommentActivity edit = open(EditCommentActivity.class, write);
        Ui.find(edit.findViewById(R.id.richeditor), MentionEditText.class).setText("我也觉得");
        TopicsTest.tap(edit, R.id.tv_publish);
        settle();
        // Robolectric does not hand the editor's result back by itself, so it is delivered to the
        // reply screen here.
        shadowOf(replies).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        // The new reply appears under the comment, and the count now reads one reply.
        assertEquals(1 + 1, rows.getAdapter().getItemCount());
        assertShows(replies.getWindow().getDecorView(), "1 条回复");
    }

    @Test
    public void myCirclesAndMyTopics() throws Exception {
        AVObject comicClass = Seed.row("CircleGroupClass", "name", "漫画圈子");
        AVObject comics = CirclesTest.circle("漫画圈", 3, comicClass, author);
        Seed.loggedIn("阿明");
        AVUser me = AVUser.getCurrentUser();
        Seed.row("CircleGroup_UserRelation", "group", group, "user", me);
        Seed.row("CircleGroup_UserRelation", "group", comics, "user", me);
        AVObject mine = CirclesTest.article("我发的话题", me, "普通", group);
        Seed.row("CollectRelation", "user", me, "article_id", topic);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyCircleActivity.start(caller, me.getObjectId());
        MyCircleActivity circles = open(MyCircleActivity.class, shadowOf(caller).getNextStartedActivity());
        ViewPager pages = circles.findViewById(R.id.viewpager);
        assertShows(circles.getWindow().getDecorView(), "我的圈子");
        // The first page lists 火影圈 with its one subscriber but not 漫画圈, which appears on the
        // second page.
        assertShows(Ui.page(pages, 0), "火影圈", "1人订阅");
        assertFalse(Ui.texts(Ui.page(pages, 0)).contains("漫画圈"));
        assertShows(Ui.showPage(pages, 1), "漫画圈");

        MyTopicActivity.start(caller, me.getObjectId());
        MyTopicActivity topics = open(MyTopicActivity.class, shadowOf(caller).getNextStartedActivity());
        pages = topics.findViewById(R.id.viewpager);
        assertShows(topics.getWindow().getDecorView(), "我的话题");
        assertShows(Ui.page(pages, 0), "秋季新番");
        View published = Ui.showPage(pages, 1);
        Ui.relayout(published);
        assertShows(published, "我发的话题");

        // Collecting my own topic from the published list stores the relation.
        published.findViewById(R.id.ll_collect).performClick();
        settle();
        // Counted by article_id, so the collection of the author's topic seeded earlier does not
        // count.
        assertEquals(1, rows("CollectRelation", "article_id", mine).size());
    }
}
