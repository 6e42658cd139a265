/*
 * Dialog that shows text passed in at construction in its tv view and closes when btn_finish is
 * tapped.
 */
package com.dratara.pracg.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dratara.pracg.R;

public class AlbumDespDialog extends Dialog {
    public AlbumDespDialog(@NonNull Context context, String content) {
        super(context);
        setContentView(R.layout.album_desp_layout);
        TextView tv = (TextView) findViewById(R.id.tv);
        // The content is set once, and the dialog keeps no reference to it.
        tv.setText(content);
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
