/*
 * EditText that tracks @-mentions as colored Mention spans holding a user id and name. A text
 * watcher tells the listener whenever a single '@' is typed, and the host then calls mentionUser()
 * to insert '@name ' and mark it. After each edit, spans whose text no longer reads exactly
 * '@name' are dropped. Backspace from a hardware key or the input method goes through
 * deleteMention(), which removes a whole mention at once, and getMentions() reports the intact
 * ones as name to id.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.HashMap;

/**
 * 支持 @用户 的输入框：输入 "@" 时通知 OnMentionInputListener，选中用户后由 mentionUser 插入蓝色的
 * "@用户名"；退格删除时整段 "@用户名" 一起删除。
 */
public class MentionEditText extends EditText {

    public interface OnMentionInputListener {
        void onMentionCharacterInput(MentionEditText editText);
    }

    /** 一段 @用户名 文字：记住用户 id，同时以蓝色显示。 */
    private static class Mention extends ForegroundColorSpan {
        final String id;
        final String name;

        Mention(String id, String name) {
            super(0xff3f8fdc);
            this.id = id;
            this.name = name;
        }
    }

    private OnMentionInputListener mListener;

    public MentionEditText(Context context) {
        this(context, null);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 limits this to typing one '@', not pasting text that happens to
                // contain one.
                if (count == 1 && s.charAt(start) == '@' && mListener != null) {
                    mListener.onMentionCharacterInput(MentionEditText.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 被改动过的 @用户名 不再算作提及
                for (Mention m : s.getSpans(0, s.length(), Mention.class)) {
                    // Checked on every change, so a partly edited mention stops counting straight
                    // away.
                    if (!isIntact(s, m)) s.removeSpan(m);
                }
            }
        });
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        mListener = listener;
    }

    /**
     * 在光标处插入 "@name "：光标前刚输入的 "@" 会作为这段提及的开头。
     */
    public void mentionUser(String id, String name) {
        Editable text = getText();
        // Selection start is -1 when there is no cursor; 0 is used then.
        int pos = Math.max(getSelectionStart(), 0);
        // Example: text 'hi @' with the cursor at 4 gives start 3, so the typed '@' is replaced
        // rather than doubled.
        int start = pos > 0 && text.charAt(pos - 1) == '@' ? pos - 1 : pos;
        text.replace(start, pos, "@" + name + " ");
        // end covers '@' and the name but not the trailing space.
        int end = start + name.length() + 1;
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        text.setSpan(new Mention(id, name), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cursor lands after the trailing space.
        setSelection(end + 1);
    }

    /** 仍然完整的提及：用户名 → 用户 id。 */
    public HashMap<String, String> getMentions() {
        HashMap<String, String> mentions = new HashMap<>();
        Editable text = getText();
        for (Mention m : text.getSpans(0, text.length(), Mention.class)) {
            // A HashMap keeps one id per name, so repeated names keep only one entry.
            if (isIntact(text, m)) mentions.put(m.name, m.id);
        }
        return mentions;
    }

    private static boolean isIntact(Editable text, Mention m) {
        int start = text.getSpanStart(m);
        int end = text.getSpanEnd(m);
        // start is -1 for a span no longer attached to the text.
        return start >= 0 && text.subSequence(start, end).toString().equals("@" + m.name);
    }

    /** 光标紧跟在一段提及之后（或在其中）时，整段删除。 */
    private boolean deleteMention() {
        int pos = getSelectionStart();
        // A selected range is left to normal deletion.
        if (pos != getSelectionEnd()) return false;
        Editable text = getText();
        for (Mention m : text.getSpans(pos, pos, Mention.class)) {
            int start = text.getSpanStart(m);
            int end = text.getSpanEnd(m);
            // The cursor must lie after the span start and no further than its end, so backspace
            // right after the name or inside it removes all of it.
            if (start < pos && pos <= end) {
                text.delete(start, end);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key stops the normal one-character delete.
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteMention()) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) return null;
        // Soft keyboards often delete through deleteSurroundingText instead of key events, so the
        // wrapper routes one-character backspaces to deleteMention as well.
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (beforeLength == 1 && afterLength == 0 && deleteMention()) return true;
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
