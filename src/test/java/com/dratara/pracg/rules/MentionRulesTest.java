/*
 * Drives MentionEditText and RichTextEditor through a real InputConnection and key events to pin
 * down mention behaviour. The shared listener records each editor that reports an '@', so tests
 * can read which editor asked and in what order. mentionUser then inserts '@name ' at the cursor
 * and records name to id. Backspace and soft-keyboard deletes must remove a mention as one unit,
 * and the editor's id map must keep only mentions still whole in the text.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.dratara.pracg.views.MentionEditText;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @-mentions in the topic and comment editors: '@' asks for a user (the screens then open
 * AtUserSuggestionActivity), the chosen user goes in as one piece, and the editor hands the
 * mentioned ids to UserOperation.mentionUserIn*.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionRulesTest {

    private Activity activity;
    /**
     * Editors in the order their '@' reached the listener; JUnit builds a fresh test instance, and
     * so a fresh list, for each test.
     */
    private final List<MentionEditText> asked = new ArrayList<>();
    private final MentionEditText.OnMentionInputListener listener = new MentionEditText.OnMentionInputListener() {
        @Override
        public void onMentionCharacterInput(MentionEditText editText) {
            asked.add(editText);
        }
    };

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static InputConnection keyboard(MentionEditText edit) {
        // Focuses the view before asking it for an input connection, as a keyboard would.
        edit.requestFocus();
        return edit.onCreateInputConnection(new EditorInfo());
    }

    private static void backspaceKey(MentionEditText edit) {
        // Down then up, as a hardware delete key sends them.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void atAsksForAUserWhoIsInsertedAndDeletedWhole() {
        MentionEditText edit = new MentionEditText(activity);
        activity.setContentView(edit);
        edit.setOnMentionInputListener(listener);
        InputConnection ic = keyboard(edit);

        ic.commitText("你好", 1);
        assertTrue("no @ yet", asked.isEmpty());
        ic.commitText("@", 1);
        assertEquals(1, asked.size());
        assertEquals(edit, asked.get(0));

        asked.get(0).mentionUser("u1", "小樱");
        assertEquals("你好@小樱 ", edit.getText().toString());
        // The cursor ends after the trailing space, ready for more text.
        assertEquals(edit.length(), edit.getSelectionStart());
        assertEquals(map("小樱", "u1"), edit.getMentions());

        backspaceKey(edit); // the space after the name goes alone
        assertEquals("你好@小樱", edit.getText().toString());
        backspaceKey(edit); // then the whole mention
        assertEquals("你好", edit.getText().toString());
        assertTrue(edit.getMentions().isEmpty());

        // same through a soft keyboard's delete; a mention typed in the middle of the text
        edit.setSelection(0);
        // With the cursor at 0, the mention goes before the existing text.
        edit.mentionUser("u2", "知世");
        assertEquals("@知世 你好", edit.getText().toString());
        // Index 3 is just after '@知世', before the space, so a one-character delete there hits the
        // mention.
        edit.setSelection(3);
        ic = keyboard(edit);
        ic.deleteSurroundingText(1, 0);
        assertEquals(" 你好", edit.getText().toString());
    }

    @Test
    public void editorListsTheIntactMentionsOfEveryTextBlock() throws Exception {
        RichTextEditor editor = new RichTextEditor(activity);
        activity.setContentView(editor);
        editor.setOnMentionInputListener(listener);
        // The first child holds the blocks; once a gallery is inserted, text blocks sit at 0 and
        // 2, and index 1 holds what mentionGallery added.
        ViewGroup blocks = (ViewGroup) editor.getChildAt(0);

        MentionEditText first = (MentionEditText) blocks.getChildAt(0);
        keyboard(first).commitText("@", 1);
        asked.get(0).mentionUser("u1", "小樱");
        editor.mentionGallery("g1", "樱花"); // splits the text: a second text block follows

        MentionEditText second = (MentionEditText) blocks.getChildAt(2);
        keyboard(second).commitText("和", 1);
        keyboard(second).commitText("@", 1);
        assertEquals("the new block asks too", second, asked.get(1));
        second.mentionUser("u2", "知世");
        keyboard(second).commitText("@", 1);
        second.mentionUser("u3", "小狼");
        second.getText().delete(second.length() - 2, second.length() - 1); // breaks "@小狼"

        // The expected map merges mentions from both text blocks and leaves out u3, because '@小狼'
        // lost its last character.
        assertEquals(map("小樱", "u1", "知世", "u2"), editor.getMentionIdList());
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Reads the arguments as key, value pairs, so callers pass an even count.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
