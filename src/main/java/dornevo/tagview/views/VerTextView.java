/*
 * Turns tag text into one line per character for vertical tags.
 */
package dornevo.tagview.views;

import android.content.Context;
import android.view.Gravity;

/**
 * Tag text written top to bottom: one character a line, centred in the column.
 */
public class VerTextView extends TagTextView {

    public VerTextView(Context context, double textSize) {
        super(context, textSize);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void setTagText(String message) {
        // A null message clears the text.
        if (message == null) {
            setText(null);
            return;
        }
        StringBuilder column = new StringBuilder();
        for (int i = 0; i < message.length(); ) {
            // Steps by code point, so a surrogate pair such as an emoji stays whole on one line.
            int end = message.offsetByCodePoints(i, 1);
            if (column.length() > 0) column.append('\n');
            column.append(message, i, end);
            i = end;
        }
        setText(column);
    }
}
