/*
 * Places tags on a TagImageView in edit mode and checks where their dots land and how drags move
 * them. A tag's model gives percentX and percentY of the tag layer. The dot's centre must sit at
 * that fraction of the layer's width and height, within one pixel. Dragging a local tag must shift
 * the model by the dragged fraction, clamp it to 0..1 and report the new place through onScroll; a
 * tag marked fromServer must neither move nor report.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dornevo.tagview.DIRECTION;
import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.views.ITagView;
import dornevo.tagview.views.TagImageView;
import dornevo.tagview.views.TagViewGroup;

/** Tag geometry: a tag's dot sits at its model's percentages of the picture; dragging moves both. */
@RunWith(RobolectricTestRunner.class)
public class TagGeometryRulesTest {

    private TagImageView image;
    private View layer;
    /**
     * Dot radius in pixels: 5 dp times the display density.
     */
    private float radius;
    /**
     * Each onScroll's x and y, in call order.
     */
    private final List<float[]> scrolls = new ArrayList<>();

    private final TagImageView.OnTagClickListener listener = new TagImageView.OnTagClickListener() {
        @Override public void onCircleClick(TagViewGroup g, TagGroupModel t, boolean s) { }
        @Override public void onLongPress(TagViewGroup g, TagGroupModel t, boolean s) { }
        @Override public void onTagClick(TagViewGroup g, TagGroupModel t, ITagView v, int i, boolean s) { }
        @Override public void onScroll(TagViewGroup g, TagGroupModel t, float x, float y, boolean s) {
            scrolls.add(new float[]{x, y});
        }
    };

    @Before
    public void showPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        image = new TagImageView(activity);
        activity.setContentView(image);
        image.setEditMode(true); // as EditTagActivity does
        // Gives the picture a size so the tag layer can be laid out; the checks read the layer's
        // actual size rather than these numbers.
        image.setImageviewSizeInRecyclerView(700, 350);
        shadowOf(Looper.getMainLooper()).idle();
        // The layer that holds every TagViewGroup; positions are measured against it.
        layer = activity.findViewById(dornevo.tagview.R.id.tagsGroup);
        radius = 5 * activity.getResources().getDisplayMetrics().density;
    }

    private TagViewGroup add(float px, float py, boolean fromServer) {
        TagGroupModel model = new TagGroupModel();
        model.setMessage("初音");
        model.setTextSize(0.04);
        model.setDirection(DIRECTION.HORIZONTAL.getValue());
        model.setPercentX(px);
        model.setPercentY(py);
        model.setFromServer(fromServer);
        image.addTagGroup(model, listener);
        // Adding a tag posts layout work, so the looper is idled before the new last child is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup g = (ViewGroup) layer;
        return (TagViewGroup) g.getChildAt(g.getChildCount() - 1);
    }

    private void assertDotAt(TagViewGroup group, float px, float py) {
        // The dot's centre is radius right of the group's left edge: at 0.25 on a 400 px layer,
        // getX must be 100 - radius, within 1 px; vertically the dot is the group's middle.
        assertEquals(px * layer.getWidth(), group.getX() + radius, 1f);
        assertEquals(py * layer.getHeight(), group.getY() + group.getHeight() / 2f, 1f);
    }

    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The touch point is in the group's own coordinates; only the deltas between events matter
        // to the checks.
        float x = 100, y = 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void dotSitsAtTheModelsPercentagesOfThePicture() {
        // The layer must match the drawn picture, so that percentages refer to the picture itself.
        assertEquals(image.getImageWidth(), layer.getWidth());
        assertEquals(image.getImageHeight(), layer.getHeight());
        TagViewGroup a = add(0.25f, 0.5f, false);
        TagViewGroup b = add(0.8f, 0.1f, false);
        assertDotAt(a, 0.25f, 0.5f);
        assertDotAt(b, 0.8f, 0.1f);
    }

    @Test
    public void draggingMovesTheDotAndTheModelWithinThePictureUnlessFromServer() {
        TagViewGroup group = add(0.25f, 0.5f, false);
        TagGroupModel model = image.getTagGroupModelList().get(0);
        // A drag of 0.2 of the layer on each axis: moving up from (0.25, 0.5) gives (0.45, 0.30).
        float dx = 0.2f * layer.getWidth(), dy = 0.2f * layer.getHeight();

        drag(group, dx, -dy);
        assertEquals(0.45f, model.getPercentX(), 0.01f);
        assertEquals(0.30f, model.getPercentY(), 0.01f);
        float[] last = scrolls.get(scrolls.size() - 1); // the listener heard the new place
        // Exact equality: the listener gets the same floats the model stores.
        assertEquals(model.getPercentX(), last[0], 0f);
        assertEquals(model.getPercentY(), last[1], 0f);
        assertDotAt(group, model.getPercentX(), model.getPercentY());

        drag(group, 10 * layer.getWidth(), 10 * layer.getHeight()); // far outside: stops at the edge
        // Both coordinates clamp to exactly 1, the bottom-right corner.
        assertEquals(1f, model.getPercentX(), 0f);
        assertEquals(1f, model.getPercentY(), 0f);
        assertDotAt(group, 1f, 1f);

        TagViewGroup loaded = add(0.25f, 0.5f, true); // a tag from the server stays put
        scrolls.clear();
        drag(loaded, dx, dy);
        // Index 1 is the server tag's model, added after the first.
        assertEquals(0.25f, image.getTagGroupModelList().get(1).getPercentX(), 0f);
        assertEquals(0, scrolls.size());
        assertDotAt(loaded, 0.25f, 0.5f);
    }
}
