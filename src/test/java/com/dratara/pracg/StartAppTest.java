/*
 * Seeds three articles and launches whatever activity the manifest names as the launcher. It then
 * lays that screen out at phone size and prints every visible non-empty text in screen order. It
 * ends by checking that the seeded titles appear.
 */
package com.dratara.pracg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.dratara.pracg.base.App;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The start: Android's way in, the manifest's App and then its launcher. Also the README's start
 * command: it prints the texts the home screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startsAtTheHomeFeed() throws Exception {
        Seed.reset();
        AVUser author = Seed.user("小樱", "secret");
        for (int i = 1; i <= 3; i++) {
            // Each article gets a reply count equal to its number and an empty image list.
            AVObject article = Seed.row("CircleArticle", "title", "话题" + i, "content", "<p>第" + i + "个话题的内容</p>",
                    "type", "普通", "author", author, "reply", i, "admire", 0, "collect", 0, "image", new JSONArray());
            // A second row points at the article, copies its creation time as the last reply and
            // points at a tag by id without fetching it.
            Seed.row("TRCircleArticle", "target", article, "istop", 0, "lastreply", article.getCreatedAt(),
                    "tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
        }

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is read from the manifest rather than named here, so the test follows
        // whichever activity is declared.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets queries posted during setup deliver their results before the screen is read.
        Seed.idle();

        View root = home.getWindow().getDecorView();
        // An explicit 1080x1920 pass gives the views real positions for the sort below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> shown = new ArrayList<>();
        collectTexts(root, shown);
        // Top to bottom by screen y, then left to right within a row.
        Collections.sort(shown, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                int[] pa = new int[2], pb = new int[2];
                a.getLocationOnScreen(pa);
                b.getLocationOnScreen(pb);
                return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
            }
        });
        List<String> texts = new ArrayList<>();
        System.out.println("Home screen (" + launcher.getSimpleName() + "):");
        for (View view : shown) {
            texts.add(((TextView) view).getText().toString());
            System.out.println("  " + texts.get(texts.size() - 1));
        }

        // Only the first and third titles are required.
        assertTrue(texts.toString(), texts.contains("话题1") && texts.contains("话题3"));
    }

    private static void collectTexts(View view, List<View> texts) {
        // A hidden or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons and edit fields included, as long as it holds
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
