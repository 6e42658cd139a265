/*
 * Uploads one image, taken from the launching intent's data Uri, into the album whose id arrives
 * as the "id" extra, under a name the user can type. Pressing the right-hand button starts a
 * worker thread. It resolves the Uri to a file path and compresses the bitmap into the shared
 * filepath and bitmap fields, then signals compressHandler. compressHandler uploads the bytes as
 * an AVFile, and on success save records an AlbumPic object that points at the album. Each attempt
 * creates one progress dialog, which a failure or the final success dismisses.
 */
package com.dratara.pracg.activity.gallery;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ImageUtils;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

import java.io.File;

public class UploadGalleryActivity extends AppCompatActivity {

  @BindView(R.id.iv_back)
  ImageView mIvBack;
  @BindView(R.id.tv_rightbtn)
  TextView mTvRightbtn;
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.et_name)
  EditText mEtName;
  @BindView(R.id.iv)
  ImageView mIv;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_gallery);
    ButterKnife.bind(this);
    init();
  }


  private Uri mUri;
  private String albumId;
  private String name;

  /**
   * Reads the Uri and album id once. compressImg later treats a null albumId, meaning the extra
   * was absent, as a missing album.
   */
  private void init() {
    StatusbarUtils.from(this).setLightStatusBar(true).process();
    mTvRightbtn.setVisibility(View.VISIBLE);
    mTvRightbtn.setText("保存");

    mTvTitle.setText("上传图片");

    mUri = getIntent().getData();
    albumId = getIntent().getStringExtra("id");

    // The preview is a center-cropped square of 160dp per side, converted to pixels for this
    // screen's density before resizing.
    Picasso.with(this).load(mUri).resize(DpUtils.Dp2Px(this, 160), DpUtils.Dp2Px(this, 160)).centerCrop().into(mIv);

  }

  @OnClick({R.id.iv_back, R.id.tv_rightbtn})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_rightbtn:
        compressImg();
        break;
    }
  }

  ProgressDialog mProgressDialog;

  private void compressImg() {
    // Without an album id nothing is uploaded and no dialog is created.
    if (albumId == null) {
      T.s("相册不存在");
    } else {
      name = mEtName.getText().toString();
      // When T.e reports true for the typed text, a fixed default name is stored instead, so save
      // always receives a non-null name.
      if (T.e(name)) {
        name = "未命名";
      }

      // The dialog cannot be cancelled, so it stays up until an upload or save callback dismisses
      // it. Its max of 100 is the scale for the integers the upload's ProgressCallback passes to
      // setProgress.
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage("正在压缩");
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      mProgressDialog.setMax(100);
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();

      // compress off the UI thread, then hand over to compressHandler for the upload
      new Thread() {
        @Override
        public void run() {
          filepath = ImageUtils.getStringPathFromURI(UploadGalleryActivity.this, mUri);
          bitmap = ImageUtils.compressBitmap(filepath);
          compressHandler.sendEmptyMessage(1);
        }
      }.start();
    }
  }

  /**
   * The Handler is created on the activity's thread when the activity is constructed, so
   * handleMessage runs on the UI thread and may touch the dialog. It ignores the message contents
   * and reads the filepath and bitmap the worker wrote before sending.
   */
  private Handler compressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      final File file = new File(filepath);
      mProgressDialog.setMessage("正在上传");
      // The upload keeps the source file's name but sends the compressed bitmap's bytes rather
      // than the file on disk.
      final AVFile avFile = new AVFile(file.getName(), ImageUtils.Bitmap2Bytes(bitmap));
      avFile.saveInBackground(new SaveCallback() {
        @Override
        public void done(AVException e) {
          if (e == null) {
            save(avFile.getUrl());
          } else {
            T.s(e.getMessage());
            mProgressDialog.dismiss();
          }
        }
      }, new ProgressCallback() {
        @Override
        public void done(Integer integer) {
          mProgressDialog.setProgress(integer);
        }
      });
    }
  };

  /**
   * Links the new AlbumPic to its album through a pointer built from albumId alone, without
   * fetching the album. The name stored is the one fixed in compressImg, default included.
   */
  private void save(String url) {
    AVObject obj = new AVObject("AlbumPic");
    obj.put("albumclass", AVObject.createWithoutData("AlbumClass", albumId));
    obj.put("url", url);
    obj.put("name", name);

    obj.saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
        if (e == null){
          T.sSuccess("保存成功");
          mProgressDialog.dismiss();
          // The activity closes only after both the file upload and this object save have
          // succeeded.
          finish();
        }else {
          T.s(e.getMessage());
          mProgressDialog.dismiss();
        }
      }
    });
  }

  String filepath;
  Bitmap bitmap;

}
