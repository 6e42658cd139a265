/*
 * Lets the user pick a gallery image, compress it and upload it to LeanCloud storage, then inserts
 * the uploaded image into a rich text editor. The image button starts a pick request, and
 * onActivityResult keeps the returned Uri and calls compressImg. compressImg shows a progress
 * dialog, then resolves the path and compresses the image on a worker thread. That thread stores
 * filepath and bitmap in fields and then posts to compressHandler, which reads them on the main
 * thread, uploads the bytes, and on completion inserts the image URL or shows the error. The
 * dialog created in compressImg is shared by these steps and is dismissed only by the upload
 * callback.
 */
package com.dratara.pracg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.ImageUtils;
import com.dratara.pracg.utils.T;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

public class RichEditActivity extends AppCompatActivity {


    @BindView(R.id.richeditor)
    RichEditor mRicheditor;
    @BindView(R.id.btn_image)
    Button mBtnImage;
    @BindView(R.id.btn_finish)
    Button mBtnFinish;
    /**
     * Request code for the gallery pick; onActivityResult compares against it so results of other
     * requests are ignored.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private Uri mUri;
    private String filepath;
    private Bitmap bitmap;
    ProgressDialog mProgressDialog;

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper and
     * handleMessage runs where the dialog and editor may be touched; the message what value is
     * never read.
     */
    private Handler compressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final File file = new File(filepath);
            mProgressDialog.setMessage("正在上传");
            // The upload name is the original file name, but the content is the compressed
            // bitmap's bytes, not the file itself.
            final AVFile avFile = new AVFile(file.getName(), ImageUtils.Bitmap2Bytes(bitmap));
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    //上传成功后将图片插入编辑器
                    if (e == null) {
                        // Inserts the file's server URL, with its name as the alt text.
                        mRicheditor.insertImage(avFile.getUrl(), avFile.getName());
                        mProgressDialog.dismiss();
                    } else {
                        T.s( e.getMessage());
                        mProgressDialog.dismiss();
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    // Reported progress is shown against the dialog max of 100 set in compressImg.
                    mProgressDialog.setProgress(integer);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_edit);
        ButterKnife.bind(this);

        init();
    }

    private void init() {

        // Each change hands the editor's current content to T.l.
        mRicheditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                T.l(s);
            }
        });
    }


    @OnClick({R.id.btn_image, R.id.btn_finish})
    public void onClick(View view) {

        //leancloud 存储图片
        switch (view.getId()) {
            case R.id.btn_image:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
                pickIntent.setType("image/*"); // 查看类型
                startActivityForResult(pickIntent, CODE_GALLERY_REQUEST);
                break;
            // btn_finish reaches this branch and does nothing here.
            default:
                break;
        }
    }

    private void compressImg() {
        // A new non-cancelable dialog is made for each pick, so it stays up until the upload
        // callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在压缩");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Path lookup and compression run off the main thread and hand their results over
                // through fields, which is why the message is sent only after both are set.
                filepath = ImageUtils.getStringPathFromURI(RichEditActivity.this, mUri);
                bitmap = ImageUtils.compressBitmap(filepath);
                compressHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * 从相册选择图片后压缩并上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored; data.getData() holds the Uri of the
        // picked image.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            mUri = data.getData();
            compressImg();
        }
    }

}
