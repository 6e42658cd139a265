package com.dratara.pracg.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Seed;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Helpers for the wiki tests: rows shaped as the presenters read them, and screen walking. */
final class WikiScreens {

    private WikiScreens() {
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> names(String zh, String jp) {
        return map("zh", zh, "jp", jp, "en", "");
    }

    /** A WikiAnime or WikiBook row as the lists and the pages read it. */
    static AVObject work(String className, String zh, String jp, long good, long general, long bad,
                         Object... more) throws AVException {
        List<Object> kv = new ArrayList<>(Arrays.asList(
                "name", zh, "names", names(zh, jp), "face", map("large", "", "middle", "", "small", ""),
                "description", "<p>" + zh + "的简介</p>", "author", "作者甲",
                "director", Arrays.asList("导演乙"), "subject", Arrays.asList("冒险", "奇幻"),
                "publish_time", Arrays.asList("2016"), "body", map("type", "TV", "episode", "12"),
                "comment", map("good", good, "general", general, "bad", bad, "count", good + general + bad)));
        kv.addAll(Arrays.asList(more));
        return Seed.row(className, kv.toArray());
    }

    /** A WikiFigure or WikiVirtualFigure row. */
    static AVObject figure(String className, String zh, Object... more) throws Exception {
        String face = picture(zh, 0xff886655);
        List<Object> kv = new ArrayList<>(Arrays.asList(
                "name", zh, "names", names(zh, zh + "jp"), "face", map("large", face, "middle", face, "small", face),
                "description", "<p>" + zh + "的介绍</p>", "body", map("birthday", "4月1日"),
                "comment", map("good", 1, "general", 0, "bad", 0, "count", 1)));
        kv.addAll(Arrays.asList(more));
        return Seed.row(className, kv.toArray());
    }

    /** A picture file in the app's cache, as a file address the pages load like a cover's URL. */
    static String picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Waits (real time, for the picture loader's threads) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            Seed.idle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        CONTROLLERS.put(activity, controller);
        Seed.idle();
        layout(activity);
        Seed.idle();
        layout(activity);
        return activity;
    }

    /** The user comes back to the screen from the one it started. */
    static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        Seed.idle();
        layout(activity);
        Seed.idle();
    }

    /** Builds the screen that the last click started, with the intent the click fired. */
    static <T extends Activity> T next(Context from, Class<T> type) {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** A plain screen to call a page's static start method from. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static List<String> texts(Activity activity) {
        layout(activity);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, null);
        return texts;
    }

    /** The shown TextView whose text is exactly this. */
    static TextView text(Activity activity, String text) {
        layout(activity);
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView under root whose text is exactly this. */
    static TextView text(View root, String text) {
        List<String> texts = new ArrayList<>();
        List<TextView> found = new ArrayList<>();
        collect(root, texts, found);
        for (TextView view : found) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts);
    }

    /** Clicks the text inside the list row that shows the title (e.g. "全部" of the "剧集" section). */
    static void clickInRow(Activity activity, String title, String text) {
        tap(text(rowOf(text(activity, title)), text));
    }

    /** The list row that holds this view. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the text: the click goes to the nearest view (the text or a parent) that takes clicks. */
    static void click(Activity activity, String text) {
        tap(text(activity, text));
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Seed.idle();
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /** The backend's rows of the class whose key equals the value. */
    static List<AVObject> rows(String className, String key, Object value) {
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo(key, value);
        final List<AVObject> found = new ArrayList<>();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        Seed.idle();
        return found;
    }
}
