/*
 * Robolectric tests for the comic page, the virtual and real figure pages, and the lists of
 * followed anime and comics. Each test seeds the page's row plus the rows that point at it:
 * chapters, relations, albums, comments and follow rows. It then opens the page and asserts on its
 * visible texts. Next, it taps through to the screens the page starts. For the follow button and
 * new comments, it checks the result both on screen and through backend queries.
 */
package com.dratara.pracg.wiki;

import static com.dratara.pracg.wiki.WikiScreens.click;
import static com.dratara.pracg.wiki.WikiScreens.clickInRow;
import static com.dratara.pracg.wiki.WikiScreens.figure;
import static com.dratara.pracg.wiki.WikiScreens.host;
import static com.dratara.pracg.wiki.WikiScreens.map;
import static com.dratara.pracg.wiki.WikiScreens.next;
import static com.dratara.pracg.wiki.WikiScreens.rows;
import static com.dratara.pracg.wiki.WikiScreens.start;
import static com.dratara.pracg.wiki.WikiScreens.texts;
import static com.dratara.pracg.wiki.WikiScreens.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.ChooseChapterActivity;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.DespActivity;
import com.dratara.pracg.activity.FigureCommentActivity;
import com.dratara.pracg.activity.FigureDespActivity;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.WikiAlbumActivity;
import com.dratara.pracg.activity.WikiFigureActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.activity.mypage.MyAnimActivity;
import com.dratara.pracg.activity.mypage.MyComicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The comic page, the figure and virtual figure pages, and my anime and comics. */
@RunWith(RobolectricTestRunner.class)
public class WikiPagesTest {

    @Before
    public void setUp() {
        Seed.reset();
    }

    @Test
    public void comicPageShowsChaptersCharactersAlbumsCommentsAndFollows() throws Exception {
        // Three good, one general and no bad votes give a count of 4; the page is expected to show
        // 3/4 = 75% and 1/4 = 25%.
        AVObject book = work("WikiBook", "海贼王", "ワンピース", 3, 1, 0);
        // The comment author is a separate user from the logged-in one created below.
        AVUser sakura = Seed.user("小樱", "secret");
        for (int i = 1; i <= 2; i++) {
            // The titles come out as 第001话 and 第002话; the three-digit form holds only while i
            // stays below 10.
            Seed.row("WikiBookDrama", "book", book, "title", "第00" + i + "话", "body", map("url", "https://example.invalid/c" + i));
        }
        // The relation names the book by its objectId string and class name, not by a pointer,
        // with 船长 as the role text.
        Seed.row("WikiVirtualFigureRelation", "target", book.getObjectId(), "object", "WikiBook",
                "virtual_figure", figure("WikiVirtualFigure", "路飞"), "description", "船长");
        Seed.row("AlbumClass", "target", book.getObjectId(), "object", "WikiBook", "name", "彩页", "issuper", 1, "piccount", 3);
        Seed.row("WikiBookComment", "wikibook", book, "author", sakura, "content", "热血", "viewpoint", "好看");
        // This user logs in last, so the follow row checked below must point to this user rather
        // than to the comment author.
        AVUser me = Seed.loggedIn("娜美");

        Activity from = host();
        ComicWikiActivity.start(from, book.getObjectId());
        Activity page = next(from, ComicWikiActivity.class);
        assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList(
                "海贼王", "别名：ワンピース", "75%", "25%", "章节", "第001话", "路飞", "船长", "彩页", "热血", "小樱")));
        // texts compares exact strings, so each section title must appear exactly once on the
        // page.
        assertEquals(1, Collections.frequency(texts(page), "章节")); // each section once

        // Several sections have a 全部 button; clickInRow finds the row holding the 章节 title and
        // taps the 全部 inside it.
        clickInRow(page, "章节", "全部");
        Activity chapters = next(page, ChooseChapterActivity.class);
        assertTrue(texts(chapters).toString(), texts(chapters).containsAll(Arrays.asList("第001话", "第002话")));
        // next reads the next intent started from page, so each tap must be followed by its own
        // next before the following tap.
        clickInRow(page, "相册", "全部");
        assertTrue(texts(next(page, WikiAlbumActivity.class)).contains("彩页"));
        // The summary line uses the seeded description without its p tags.
        click(page, "简介：海贼王的简介");
        List<String> desp = texts(next(page, DespActivity.class));
        // The seeded body has only type and episode, so the description screen shows no 状态 line.
        assertTrue(desp.toString(), desp.contains("作品名：海贼王") && !desp.contains("状态"));

        click(page, "关注");
        assertTrue(texts(page).contains("取消关注"));
        // rows runs an AVQuery and idles until its callback fills the list; get(0) requires that
        // the follow created a row.
        assertEquals(me.getObjectId(), rows("WikiBook_UserRelation", "book", book).get(0).getAVObject("user").getObjectId());
        click(page, "取消关注");
        // Exact matching means 取消关注 does not satisfy this check; only the restored 关注 label does.
        assertTrue(texts(page).contains("关注"));
        assertEquals(0, rows("WikiBook_UserRelation", "book", book).size());
    }

    @Test
    public void figurePagesShowProductionsAndCommentsAndTakeNewComments() throws Exception {
        AVObject anime = work("WikiAnime", "钢之炼金术师", "", 0, 0, 0);
        AVObject book = work("WikiBook", "钢之炼金术师漫画", "", 0, 0, 0);
        // The two figures' birthdays are seeded as a plain string and as a one-item list; both are
        // expected as 生日：<date>. Each body pair follows the default one in the key-value array.
        AVObject ed = figure("WikiVirtualFigure", "爱德华", "body", map("birthday", "2月3日"));
        AVObject arakawa = figure("WikiFigure", "荒川弘", "body", map("birthday", Arrays.asList("5月8日")));
        Seed.row("WikiVirtualFigureRelation", "virtual_figure", ed, "object", "WikiAnime", "target", anime.getObjectId());
        Seed.row("WikiFigureRelation", "figure", arakawa, "object", "WikiBook", "target", book.getObjectId());
        AVUser sakura = Seed.user("小樱", "secret");
        Seed.row("WikiVirtualFigureComment", "wikivirtualfigure", ed, "author", sakura, "content", "矮子");
        Seed.row("WikiFigureComment", "wikifigure", arakawa, "author", sakura, "content", "画风好");
        // Album names are the figure's name plus 图集, as the loop asserts.
        Seed.row("AlbumClass", "target", ed.getObjectId(), "object", "WikiVirtualFigure", "name", "爱德华图集", "issuper", 1);
        Seed.row("AlbumClass", "target", arakawa.getObjectId(), "object", "WikiFigure", "name", "荒川弘图集", "issuper", 1);
        // A logged-in user is needed for the comment written below.
        Seed.loggedIn("阿尔");

        // Each row holds the page class, the figure row, its name, its birthday line, the related
        // work's name, that work's page class and row, and the seeded comment.
        Object[][] figures = {
                {WikiVirtualFigureActivity.class, ed, "爱德华", "生日：2月3日", "钢之炼金术师", AnimWikiActivity.class, anime, "矮子"},
                {WikiFigureActivity.class, arakawa, "荒川弘", "生日：5月8日", "钢之炼金术师漫画", ComicWikiActivity.class, book, "画风好"}};
        for (Object[] f : figures) {
            Activity from = host();
            String id = ((AVObject) f[1]).getObjectId();
            // These pages are started directly with an "id" extra.
            from.startActivity(new Intent(from, (Class<?>) f[0]).putExtra("id", id));
            Activity page = next(from, (Class<? extends Activity>) f[0]);
            assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList(
                    (String) f[2], (String) f[3], "相关作品", (String) f[4], f[2] + "图集", (String) f[7])));
            click(page, (String) f[4]);
            // Tapping the related work must open that work's page with its objectId.
            assertEquals(((AVObject) f[6]).getObjectId(), next(page, (Class<? extends Activity>) f[5]).getIntent().getStringExtra("id"));
            click(page, "简介：" + f[2] + "的介绍");
            assertTrue(texts(next(page, FigureDespActivity.class)).containsAll(Arrays.asList("名称：" + f[2], (String) f[3])));

            // All comments, where a new one is written and listed.
            click(page, "全部评论");
            Activity comments = next(page, FigureCommentActivity.class);
            assertTrue(texts(comments).toString(), texts(comments).contains(f[7]));
            // The input appears only after this tap; then the text is set and saved.
            comments.findViewById(R.id.ll_new_commnet).performClick();
            ((EditText) comments.findViewById(R.id.et_comment)).setText("我也来说两句");
            comments.findViewById(R.id.iv_save_comment).performClick();
            Seed.idle();
            // After saving, the new comment is listed alongside the seeded one.
            assertTrue(texts(comments).toString(), texts(comments).containsAll(Arrays.asList("我也来说两句", (String) f[7])));
        }
    }

    @Test
    public void myAnimeAndComicsListWhatIFollow() throws Exception {
        AVObject anime = work("WikiAnime", "钢之炼金术师", "", 0, 0, 0);
        AVObject book = work("WikiBook", "海贼王", "", 0, 0, 0);
        // This anime has no follow row, so it must not appear in my anime.
        work("WikiAnime", "没关注的动画", "", 0, 0, 0);
        AVUser me = Seed.loggedIn("阿尔");
        // The follow rows are seeded directly rather than created through a page's follow button.
        Seed.row("WikiAnime_UserRelation", "user", me, "anime", anime);
        Seed.row("WikiBook_UserRelation", "user", me, "book", book);

        Activity myPage = start(MyPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
        myPage.findViewById(R.id.ll_anime).performClick();
        Activity myAnime = next(myPage, MyAnimActivity.class);
        assertTrue(texts(myAnime).toString(), texts(myAnime).containsAll(Arrays.asList("我的动画", "钢之炼金术师")));
        // Exact-text matching: no shown TextView may read 没关注的动画.
        assertTrue(!texts(myAnime).contains("没关注的动画"));
        click(myAnime, "钢之炼金术师");
        assertEquals(anime.getObjectId(), next(myAnime, AnimWikiActivity.class).getIntent().getStringExtra("id"));

        // The anime screen's clicks were recorded on its own activity, so next(myPage, …) reads
        // only this tap.
        myPage.findViewById(R.id.ll_comics).performClick();
        Activity myComics = next(myPage, MyComicActivity.class);
        assertTrue(texts(myComics).toString(), texts(myComics).containsAll(Arrays.asList("我的漫画", "海贼王")));
    }
}
