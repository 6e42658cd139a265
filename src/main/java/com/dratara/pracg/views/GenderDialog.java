/*
 * Dialog with two gender options sharing one click handler: the tapped TextView's label is passed
 * to the listener given at construction, then the dialog closes.
 */
package com.dratara.pracg.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratara.pracg.R;

/*
* @Description:选择性别dialog
*/
public class GenderDialog extends Dialog implements View.OnClickListener {
    private OnGenderClickListner mListener;

    public GenderDialog(Context context, OnGenderClickListner listener) {
        super(context);
        mListener = listener;
        setContentView(R.layout.dialog_gender);
        findViewById(R.id.tv_gender_male).setOnClickListener(this);
        findViewById(R.id.tv_gender_female).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the displayed label text itself, and must not be null.
        mListener.onClick(((TextView) v).getText().toString());
        dismiss();
    }

    public interface OnGenderClickListner {
        void onClick(String gender);
    }
}
