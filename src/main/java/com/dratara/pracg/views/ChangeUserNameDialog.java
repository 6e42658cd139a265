/*
 * Dialog that changes the logged-in user's username. submit checks the entry, swaps the confirm
 * button for a progress bar, and saves the new name on the current user in the background. On
 * success it notifies the optional listener and closes. On failure it restores the old name
 * locally and brings the confirm button back.
 */
package com.dratara.pracg.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

/*
* @Description:修改昵称dialog
*/
public class ChangeUserNameDialog extends Dialog {
    private Context mContext;
    TextView mTvConfirm;
    TextView mTvError;
    ProgressBar mPb;
    EditText mEtName;
    TextView mTvCancle;

    public ChangeUserNameDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.change_username_dialog);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvError = (TextView) findViewById(R.id.tv_error);
        mPb = (ProgressBar) findViewById(R.id.pb);
        mEtName = (EditText) findViewById(R.id.et_name);
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submit() {
        final String name = mEtName.getText().toString();
        // When T.e(name) holds, only an error line is shown and nothing is saved.
        if (T.e(name)) {
            mTvError.setText("请输入新的昵称");
        } else {
            // Hiding confirm during the save keeps a second submit from starting while one is
            // pending.
            mTvConfirm.setVisibility(View.GONE);
            mPb.setVisibility(View.VISIBLE);
            final AVUser avUser = AVUser.getCurrentUser();
            final String oldName = avUser.getUsername();
            avUser.put("username", name);
            avUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        T.sSuccess("更新成功");
                        // The listener is optional, and it receives the new name before the dialog
                        // closes.
                        if (mOnNameChangedListener != null) {
                            mOnNameChangedListener.onChagned(name);
                        }
                        dismiss();
                    } else {
                        T.l(e.getMessage());
                        // Puts the old name back on the in-memory user, because the put above had
                        // already changed it locally although the save did not succeed.
                        avUser.put("username", oldName);
                        // This text is shown for any save error.
                        mTvError.setText("昵称重复了");
                        mTvConfirm.setVisibility(View.VISIBLE);
                        mPb.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setOnNameChangedListener(OnNameChangedListener onNameChangedListener) {
        mOnNameChangedListener = onNameChangedListener;
    }

    /**
     * Set through setOnNameChangedListener; when it is null, no one is told of the change.
     */
    private OnNameChangedListener mOnNameChangedListener;

    public interface OnNameChangedListener {
        void onChagned(String name);
    }
}
