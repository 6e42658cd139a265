/*
 * Dialog that collects an album name and description and saves a new CircleAlbumClass record owned
 * by the current user. The confirm button calls save(), which checks the name, swaps the button
 * for a progress bar, fills in default fields and an ACL, then saves in the background. On success
 * it posts an AlbumCreateEvent with the new object id on the default EventBus and closes. On
 * failure it logs the message, tells the user and restores the button.
 */
package com.dratara.pracg.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.Entity.event.AlbumCreateEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/*
* @Description:新建相册dialog，保存后发出AlbumCreateEvent
*/
public class CreateMyGalleryDialog extends Dialog {
    /**
     * 默认封面，UploadDialog上传第一张图片时会替换它
     */
    private static final String DEFAULT_COVER = "https://files.example/1826c567212feca7a2fd.jpg";

    private EditText mEtName;
    private EditText mEtDesp;
    private ProgressBar mPb;
    private Button mBtnConfirm;

    public CreateMyGalleryDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_create_gallery);
        // The dialog is stretched to full width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEtName = (EditText) findViewById(R.id.et_gallery_name);
        mEtDesp = (EditText) findViewById(R.id.et_gallery_desp);
        mPb = (ProgressBar) findViewById(R.id.pb_create_gallery);
        mBtnConfirm = (Button) findViewById(R.id.btn_create_gallery_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_create_gallery_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void save() {
        String name = mEtName.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as empty and nothing is saved.
        if (T.e(name)) {
            T.s("请输入相册名称");
            return;
        }
        // Hiding the button while the save runs keeps a second tap from creating a second album.
        mBtnConfirm.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);

        // The current user becomes both the owner field and the only writer in the ACL.
        AVUser user = AVUser.getCurrentUser();
        final AVObject album = new AVObject("CircleAlbumClass");
        album.put("name", name);
        album.put("description", mEtDesp.getText().toString().trim());
        album.put("cover", DEFAULT_COVER);
        album.put("user", user);
        // A new album starts with zero pictures and an empty ordering list.
        album.put("piccount", 0);
        album.put("pic_sort", new ArrayList<String>());
        album.put("type", 0);
        // 公开、未删除、允许打标签和评论，与GalleyConfigActivity中的开关含义一致
        album.put("attribute", 1);
        album.put("status", 1);
        album.put("insert", 1);
        album.put("comment", 1);
        // Anyone may read the album; only its creator may change it.
        AVACL acl = new AVACL();
        acl.setPublicReadAccess(true);
        acl.setWriteAccess(user, true);
        album.setACL(acl);
        album.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    T.sSuccess("相册创建成功");
                    // The object id is read inside the callback, after the save has assigned it.
                    EventBus.getDefault().post(new AlbumCreateEvent(album.getObjectId()));
                    dismiss();
                } else {
                    T.l(e.getMessage());
                    T.s("创建失败");
                    // The button comes back so the user can try again.
                    mBtnConfirm.setVisibility(View.VISIBLE);
                    mPb.setVisibility(View.GONE);
                }
            }
        });
    }
}
