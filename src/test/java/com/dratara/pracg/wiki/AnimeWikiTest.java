/*
 * Seeds anime wiki rows through the Seed and WikiScreens helpers, opens AnimWikiActivity, and
 * checks what the page shows and where each control leads. Each test starts from Seed.reset() and
 * one saved anime whose cover is a solid-colour picture, so the header's derived colour can be
 * compared. Page content is read through texts(), navigation through next() and started intents,
 * and stored effects by querying rows back. Seed.idle() and await() let background loads and saves
 * finish first.
 */
package com.dratara.pracg.wiki;

import static com.dratara.pracg.wiki.WikiScreens.await;
import static com.dratara.pracg.wiki.WikiScreens.click;
import static com.dratara.pracg.wiki.WikiScreens.clickInRow;
import static com.dratara.pracg.wiki.WikiScreens.comeBack;
import static com.dratara.pracg.wiki.WikiScreens.figure;
import static com.dratara.pracg.wiki.WikiScreens.host;
import static com.dratara.pracg.wiki.WikiScreens.map;
import static com.dratara.pracg.wiki.WikiScreens.next;
import static com.dratara.pracg.wiki.WikiScreens.picture;
import static com.dratara.pracg.wiki.WikiScreens.rows;
import static com.dratara.pracg.wiki.WikiScreens.texts;
import static com.dratara.pracg.wiki.WikiScreens.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.RadioButton;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.CharacterListActivity;
import com.dratara.pracg.activity.ChooseChapterActivity;
import com.dratara.pracg.activity.DespActivity;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.activity.WikiAlbumActivity;
import com.dratara.pracg.activity.WikiCreateCommentActivity;
import com.dratara.pracg.activity.WikiVirtualFigureActivity;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The anime page: header, episodes and chapters, characters, albums, comments, topics, follow. */
@RunWith(RobolectricTestRunner.class)
public class AnimeWikiTest {

    /** A muted slate blue: the header takes its background and status bar colour from the cover. */
    private static final int COVER = 0xff5c6f8a;
    /**
     * The anime every test opens; setUp saves it so it has an object id.
     */
    private AVObject anime;
    private String cover;

    @Before
    public void setUp() throws Exception {
        Seed.reset();
        anime = work("WikiAnime", "钢之炼金术师", "鋼の錬金術師", 2, 1, 1);
        cover = picture("cover", COVER);
        // All three face sizes point at the same cover, so the page gets that picture whichever
        // size it loads.
        anime.put("face", map("large", cover, "middle", cover, "small", cover));
        anime.save();
    }

    private Activity openAnime() {
        Activity from = host();
        AnimWikiActivity.start(from, anime.getObjectId());
        // next() returns the AnimWikiActivity that start() launched from the host.
        return next(from, AnimWikiActivity.class);
    }

    @Test
    public void animePageShowsEverySectionAndOpensEachPart() throws Exception {
        AVUser sakura = Seed.user("小樱", "secret");
        // Three episodes, each with its own address under url, for the chapter chooser and the
        // page to link to.
        for (int i = 1; i <= 3; i++) {
            Seed.row("WikiAnimeDrama", "anime", anime, "episode", i, "title", "第" + i + "话",
                    "body", map("url", "https://example.invalid/ep" + i));
        }
        AVObject ed = figure("WikiVirtualFigure", "爱德华");
        // Relations name the anime by object id and class name rather than by pointer.
        Seed.row("WikiVirtualFigureRelation", "target", anime.getObjectId(), "object", "WikiAnime",
                "virtual_figure", ed, "description", "主角");
        Seed.row("WikiFigureRelation", "target", anime.getObjectId(), "object", "WikiAnime",
                "figure", figure("WikiFigure", "荒川弘"), "description", "原作");
        Seed.row("AlbumClass", "target", anime.getObjectId(), "object", "WikiAnime", "name", "设定集",
                "issuper", 1, "piccount", 8);
        Seed.row("WikiAnimeComment", "wikianime", anime, "author", sakura, "content", "神作", "viewpoint", "好看");
        // The topic reaches the page only through a chain: a tag labelled with the anime's name, a
        // relation to a circle group, and an article in that group.
        AVObject group = Seed.row("CircleGroup", "name", "钢炼圈");
        AVObject tag = Seed.row("Tag", "label", "钢之炼金术师");
        Seed.row("TagRelation", "tag", tag, "object", "CircleGroup", "target", group.getObjectId());
        Seed.row("CircleArticle", "group", group, "author", sakura, "title", "真理之门", "content", "<p>等价交换</p>",
                "image", new JSONArray(Arrays.asList("https://example.invalid/a.png")));

        final Activity page = openAnime();
        // Waits until the header colour has been derived from the cover, since that happens in the
        // background.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable background = page.findViewById(R.id.iv_background).getBackground();
                // Colour extraction is approximate, so each channel need only be within 12 of the
                // cover's.
                return background instanceof ColorDrawable && near(((ColorDrawable) background).getColor(), COVER);
            }
        });
        List<String> shown = texts(page);
        // Texts are matched whole, so labels must include prefixes such as 别名： and 年份：.
        for (String expected : Arrays.asList("钢之炼金术师", "别名：鋼の錬金術師", "类型：冒险 奇幻 ", "年份：2016",
                "50%", "25%", "剧集", "第1话", "第3话", "主要角色", "爱德华", "主角", "演职员", "荒川弘", "原作",
                "相册", "设定集", "神作", "小樱", "真理之门")) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }

        // Episodes: "全部" opens the chapter chooser, a chapter opens its address.
        clickInRow(page, "剧集", "全部");
        Activity chapters = next(page, ChooseChapterActivity.class);
        assertTrue(texts(chapters).toString(), texts(chapters).containsAll(Arrays.asList("1~20", "第1话", "第2话", "第3话")));
        // The chooser's chapter entry carries the episode address as the url extra.
        click(chapters, "第2话");
        assertEquals("https://example.invalid/ep2", shadowOf(chapters).getNextStartedActivity().getStringExtra("url"));
        // A chapter on the page itself opens WebviewActivity directly.
        click(page, "第3话");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.invalid/ep3", web.getStringExtra("url"));

        // Characters: the whole list, and a character's page.
        clickInRow(page, "主要角色", "全部");
        Activity characters = next(page, CharacterListActivity.class);
        assertTrue(texts(characters).toString(), texts(characters).contains("爱德华"));
        click(page, "爱德华");
        // The character page gets the figure's object id under "id".
        assertEquals(ed.getObjectId(), next(page, WikiVirtualFigureActivity.class).getIntent().getStringExtra("id"));

        // Albums: the official album tab lists the anime's album.
        clickInRow(page, "相册", "全部");
        Activity albums = next(page, WikiAlbumActivity.class);
        assertTrue(texts(albums).toString(), texts(albums).containsAll(Arrays.asList("官方相册", "设定集", "8张照片")));

        // Description.
        click(page, "简介：钢之炼金术师的简介");
        // DespActivity repeats the header fields with their labels, plus the full intro.
        Activity desp = next(page, DespActivity.class);
        assertTrue(texts(desp).toString(), texts(desp).containsAll(Arrays.asList(
                "作品名：钢之炼金术师", "别名：鋼の錬金術師", "年份：2016", "介绍：钢之炼金术师的简介")));
    }

    private static boolean near(int color, int expected) {
        // Compares red, green and blue separately; alpha is ignored.
        return Math.abs(Color.red(color) - Color.red(expected)) < 12 && Math.abs(Color.green(color) - Color.green(expected)) < 12
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 12;
    }

    @Test
    public void followTogglesTheRelationAndAGuestIsSentToLogIn() throws Exception {
        Activity guestPage = openAnime();
        // As a guest, rating must send the user to LoginActivity.
        click(guestPage, "好评");
        assertEquals(LoginActivity.class.getName(), shadowOf(guestPage).getNextStartedActivity().getComponent().getClassName());
        // Following as a guest must change neither the button text nor the stored relations.
        click(guestPage, "关注");
        assertTrue(texts(guestPage).contains("关注"));
        assertEquals(0, rows("WikiAnime_UserRelation", "anime", anime).size());

        AVUser me = Seed.loggedIn("阿尔");
        Activity page = openAnime();
        click(page, "关注");
        assertTrue(texts(page).contains("取消关注"));
        List<AVObject> follows = rows("WikiAnime_UserRelation", "anime", anime);
        assertEquals(1, follows.size());
        assertEquals(me.getObjectId(), follows.get(0).getAVObject("user").getObjectId());

        // A freshly opened page must see the stored follow and offer to undo it.
        Activity again = openAnime();
        click(again, "取消关注");
        assertTrue(texts(again).contains("关注"));
        assertEquals(0, rows("WikiAnime_UserRelation", "anime", anime).size());
    }

    @Test
    public void aWrittenCommentIsSavedOnTheAnimeAndShownOnItsPage() throws Exception {
        AVUser me = Seed.loggedIn("阿尔");
        Activity page = openAnime();
        click(page, "中评");
        Activity write = next(page, WikiCreateCommentActivity.class);
        // Entering through 中评 preselects the middle rating button.
        assertTrue(((RadioButton) write.findViewById(R.id.rb2)).isChecked());

        // Sending with empty content must only show a toast and save nothing.
        write.findViewById(R.id.tv_send).performClick();
        Seed.idle();
        assertEquals("请随便说点什么吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("WikiAnimeComment", "wikianime", anime).size());

        ((EditText) write.findViewById(R.id.et_content)).setText("前半很好，后半一般");
        write.findViewById(R.id.tv_send).performClick();
        Seed.idle();
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(write.isFinishing());
        List<AVObject> saved = rows("WikiAnimeComment", "wikianime", anime);
        assertEquals(1, saved.size());
        // The middle rating is stored as the viewpoint 尚可.
        assertEquals("尚可", saved.get(0).getString("viewpoint"));
        assertEquals("前半很好，后半一般", saved.get(0).getString("content"));
        assertEquals(me.getObjectId(), saved.get(0).getAVObject("author").getObjectId());

        // Back on the page: it reloads, shows the comment and the user's rating, and takes no second one.
        comeBack(page);
        // The user's own comment appears prefixed with its rating label.
        assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList("中评：前半很好，后半一般", "阿尔")));
        click(page, "好评");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void ratingSharesShowTheirWholePercent() throws Exception {
        // 29 of 100 is 0.29, and 0.29 * 100 falls just under 29 in floating point.
        anime.put("comment", map("good", 29, "general", 57, "bad", 14, "count", 100));
        anime.save();
        List<String> shown = texts(openAnime());
        // Each share must round to its whole percent rather than truncate: 0.29 * 100 must still
        // show as 29%, not 28%.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("29%", "57%", "14%")));
    }

    @Test
    public void characterPagesSkipAMissingFigureAndAFullRefreshPagesAgain() throws Exception {
        for (int i = 1; i <= 5; i++) {
            character(figure("WikiVirtualFigure", "角色" + i));
        }
        Activity host = host();
        // Opens the character list for the anime; the first load must show all five relations.
        CharacterListActivity.start(host, anime.getObjectId(), "WikiAnime", true);
        Activity characters = next(host, CharacterListActivity.class);
        PullToRefreshRecyclerView ptr = (PullToRefreshRecyclerView) characters.findViewById(R.id.prtrecyclerview);
        assertEquals(5, ptr.getRefreshableView().getAdapter().getItemCount());

        // Twenty more, so a refresh fills a page: a figure without a face on each page, and a row
        // on the second page whose figure is gone.
        for (int i = 6; i <= 25; i++) {
            // Figures 10 and 23 have a null face, one on each page of twenty; both must still be
            // listed.
            AVObject figure = i == 10 || i == 23 ? figure("WikiVirtualFigure", "角色" + i, "face", null)
                    : figure("WikiVirtualFigure", "角色" + i);
            // Relation 22 points at no figure and must be left out.
            character(i == 22 ? null : figure);
        }
        ptr.doPullRefreshing(true, 0);
        Seed.idle();
        // A refresh reloads from the start: of 25 relations, the first page of 20 is shown,
        // replacing the earlier five.
        assertEquals(20, ptr.getRefreshableView().getAdapter().getItemCount());
        WikiListsTest.pullUp(characters, ptr);
        // The second page holds relations 21 to 25; dropping 22 leaves four, for 24 in all.
        assertEquals(24, ptr.getRefreshableView().getAdapter().getItemCount());
    }

    private void character(AVObject figure) throws Exception {
        // Every relation links the anime by id with class WikiAnime; passing null leaves the
        // relation without a figure.
        Seed.row("WikiVirtualFigureRelation", "target", anime.getObjectId(), "object", "WikiAnime",
                "virtual_figure", figure, "description", "配角");
    }
}
