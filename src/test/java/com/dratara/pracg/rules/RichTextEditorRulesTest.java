/*
 * Builds an editor with text, two images and a gallery mention, then checks the list buildEditData
 * returns. Blocks must come back in on-screen order, each typed as text, image or gallery with its
 * own fields. The empty text blocks that insertions leave between non-text blocks must be dropped.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor.DataType;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor.EditData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** What the topic and comment editors publish: RichTextEditor.buildEditData(). */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorRulesTest {

    private static String picture(Activity activity, String name) throws Exception {
        // Writes a real 40x30 PNG to the cache directory, because an image entry is expected to
        // come back with a bitmap.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void blocksComeBackInEditorOrderWithoutEmptyText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichTextEditor editor = new RichTextEditor(activity);
        activity.setContentView(editor);
        String p1 = picture(activity, "p1.png");
        String p2 = picture(activity, "p2.png");

        editor.setText("前文后文");
        // The editor's first child holds the blocks; its first block is the text set above.
        EditText first = (EditText) ((ViewGroup) editor.getChildAt(0)).getChildAt(0);
        // Index 2 falls between 前文 and 后文, so the image is inserted between them.
        first.setSelection(2);
        editor.insertImage(p1);              // 前文 | p1 | 后文 (cursor before 后文)
        editor.insertImage(p2);              // 前文 | p1 | "" | p2 | 后文
        editor.mentionGallery("g1", "樱花"); // 前文 | p1 | "" | p2 | "" | 樱花 | 后文

        List<EditData> data = editor.buildEditData();
        // Seven blocks minus the two empty text blocks leaves five items.
        assertEquals(5, data.size());
        assertEquals(DataType.Text, data.get(0).dataType);
        assertEquals("前文", data.get(0).getInputStr());
        assertEquals(DataType.Image, data.get(1).dataType);
        assertEquals(p1, data.get(1).imagePath);
        // An image entry must carry a decoded bitmap as well as its path.
        assertNotNull(data.get(1).bitmap);
        assertEquals(DataType.Image, data.get(2).dataType);
        assertEquals(p2, data.get(2).imagePath);
        assertEquals(DataType.Gallery, data.get(3).dataType);
        assertEquals("g1", data.get(3).galleryId);
        assertEquals("樱花", data.get(3).galleryName);
        // The trailing text keeps its place after the gallery.
        assertEquals(DataType.Text, data.get(4).dataType);
        assertEquals("后文", data.get(4).getInputStr());
    }
}
