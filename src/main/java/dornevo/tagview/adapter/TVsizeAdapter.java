package dornevo.tagview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Text sizes for the tag dialogs: position i is (i + 7)sp, the dialogs' mapping.
 */
public class TVsizeAdapter extends ArrayAdapter<String> {

    public TVsizeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int sp = 7; sp <= 30; sp++) {
            add(sp + "sp");
        }
    }
}
