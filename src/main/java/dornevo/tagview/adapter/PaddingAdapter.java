package dornevo.tagview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Paddings for the tag dialogs: position i is (i + 1)dp, the dialogs' mapping.
 */
public class PaddingAdapter extends ArrayAdapter<String> {

    public PaddingAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int dp = 1; dp <= 20; dp++) {
            add(dp + "dp");
        }
    }
}
