/*
 * Dialog for editing one text field of a cloud record chosen by Type: an album's description or
 * name in CircleAlbumClass, or a picture's description in CircleAlbumPic, each addressed by id.
 * The constructor fills the editor with the current content and sets the title. Tapping save runs
 * save, which rejects empty input and writes the field in the background. On success, album edits
 * post an AlbumInfoChangeEvent on the default EventBus, while picture edits report through
 * MySaveCallback; the dialog closes only on success.
 */
package com.dratara.pracg.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

public class AlbumInfoEditDialog extends Dialog implements View.OnClickListener {
    public enum Type {
        AlbumDesp, AlbumName, PicDesp
    }

    private EditText et;
    private TextView tv_title;
    private Button btn_cancel;
    private Button btn_save;

    private Type mType;
    private String content;
    private String id;

    /**
     * Only onSuccess is invoked in this class, and only for PicDesp saves; it receives the record
     * id and the saved text.
     */
    public interface MySaveCallback {
        void onSuccess(String id, String content);

        void onFailed(String message);
    }

    private MySaveCallback mSaveCallback;

    /**
     * Returns the dialog so the call can be chained after the constructor. It may be left unset,
     * which save checks.
     */
    public AlbumInfoEditDialog setSaveCallback(MySaveCallback saveCallback) {
        mSaveCallback = saveCallback;
        return this;
    }

    public AlbumInfoEditDialog(Context context, Type type, String id, String content) {
        super(context);
        setContentView(R.layout.albumedit_dialog);
        mType = type;
        this.id = id;
        this.content = content;
        et = (EditText) findViewById(R.id.et);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        et.setText(content);
        // Moves the cursor to the end of the prefilled text; null or empty content skips this, so
        // an empty field gets no selection.
        if (!TextUtils.isEmpty(content)) {
            et.setSelection(content.length());
        }
        switch (mType) {
            case AlbumDesp:
                tv_title.setText("编辑相册描述");
                break;
            case AlbumName:
                tv_title.setText("编辑相册名称");
                break;
            case PicDesp:
                tv_title.setText("编辑图片描述");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void save() {
        //保存数据
        content = et.getText().toString();
        // Empty input shows a toast and leaves the dialog open; a whitespace-only string is not
        // empty here and is saved.
        if (TextUtils.isEmpty(content)) {
            T.s("内容不能为空");
        } else {
            switch (mType) {
                case AlbumDesp://保存相册描述
                    // Builds a reference to the existing record from its id without fetching it,
                    // so the save sends only the field put below.
                    AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", id);
                    avObject.put("description", content);
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                T.sSuccess("保存成功");
                                EventBus.getDefault().post(new AlbumInfoChangeEvent(id));
                                dismiss();
                            } else {
                                // On failure the dialog stays open so the user can retry.
                                T.s("保存失败");
                            }
                        }
                    });
                    break;
                case AlbumName:

                    AVObject avObject2 = AVObject.createWithoutData("CircleAlbumClass", id);
                    avObject2.put("name", content);
                    avObject2.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                T.sSuccess("保存成功");
                                EventBus.getDefault().post(new AlbumInfoChangeEvent(id));
                                dismiss();
                            } else {
                                T.s("保存失败");
                            }
                        }
                    });

                    break;
                case PicDesp:

                    AVObject avObject3 = AVObject.createWithoutData("CircleAlbumPic", id);
                    avObject3.put("description", content);
                    avObject3.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                T.sSuccess("保存成功");
                                if (mSaveCallback != null) {
                                    // content was refreshed from the editor at the start of save,
                                    // so this reports the text that was just stored.
                                    mSaveCallback.onSuccess(id, content);
                                }
                                dismiss();
                            } else {
                                T.s("保存失败");
                            }
                        }
                    });

                    break;
            }
        }

    }
}
