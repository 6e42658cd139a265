/*
 * Shows a swipeable full-screen pager of image urls passed in the "img" and "index" extras, and
 * saves the image currently on screen to the Download folder of external storage. The url field
 * follows the selected page. Pressing the save icon shows a progress dialog and downloads that url
 * through AVFile. The bytes are then written on a worker thread, the media scanner is asked to
 * index the file, and the result reaches saveHandler on the UI thread, which closes the dialog.
 * The forward, like, comment and time views are hidden.
 */
package com.dratara.pracg.activity.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.WebviewPicViewpageAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.PhotoViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class WebviewBigPicActivity extends AppCompatActivity {

  @BindView(R.id.iv_back)
  View mIvBack;
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.rl_top)
  RelativeLayout mRlTop;
  @BindView(R.id.picviewpager)
  PhotoViewPager mPicviewpager;
  @BindView(R.id.iv_zhuanfa)
  ImageView mIvZhuanfa;
  @BindView(R.id.iv_save)
  ImageView mIvSave;
  @BindView(R.id.iv_zan)
  ImageView mIvZan;
  @BindView(R.id.iv_comment)
  ImageView mIvComment;
  @BindView(R.id.ll_bottom)
  LinearLayout mLlBottom;
  @BindView(R.id.rootview)
  FrameLayout mRootview;
  @BindView(R.id.tv_time)
  TextView mTvTime;

  private int curPosition = 0;
  private ArrayList<String> mImgs;
  private WebviewPicViewpageAdapter mViewpageAdapter;
  private String objectId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bigpic);
    ButterKnife.bind(this);
    initView();
  }

  /**
   * Builds the intent that initView reads: the url list under "img" and the starting position
   * under "index".
   */
  public static void start(Context context, ArrayList<String> imgs, int index) {
    Intent intent = new Intent(context, WebviewBigPicActivity.class);
    intent.putExtra("img", imgs);
    intent.putExtra("index", index);
    context.startActivity(intent);
  }

  private void initView() {
    StatusbarUtils.from(this).setTransparentStatusbar(true).process();

    mDownloadProgress = new ProgressDialog(this);
    mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mDownloadProgress.setMax(100);
    mDownloadProgress.setTitle("正在保存图片");
    mDownloadProgress.setCancelable(false);
    mTvTime.setVisibility(View.GONE);
    mIvZhuanfa.setVisibility(View.GONE);
    mIvZan.setVisibility(View.GONE);
    mIvComment.setVisibility(View.GONE);

    // index falls back to 0 when absent. The page listener is added after setCurrentItem, so url
    // must be seeded here for the first page shown.
    curPosition = getIntent().getIntExtra("index", 0);
    mImgs = getIntent().getStringArrayListExtra("img");
    url = mImgs.get(curPosition);
    mViewpageAdapter = new WebviewPicViewpageAdapter(this, mImgs, curPosition, mPicviewpager);
    mPicviewpager.setAdapter(mViewpageAdapter);
    mPicviewpager.setCurrentItem(curPosition);
    mPicviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Keeps url on the visible image, so the save button targets the page on screen.
        url = mImgs.get(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    mIvSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog appears before the download starts. saveHandler is the only place it is
        // dismissed, on both success and failure.
        mDownloadProgress.show();
        downloadPic();
      }
    });
  }

  private ProgressDialog mDownloadProgress;
  private String url;
  private String picFilename;
  private File picFile;
  private String filePath;
  private AVFile avFile;

  private void downloadPic() {
    // The file name is current millis plus the url's text from its last ".", e.g. ".../pic.png"
    // gives "<millis>.png". A url whose last path segment has no "." gives no extension.
    int dot = url.lastIndexOf(".");
    picFilename = new Date().getTime() + (dot > url.lastIndexOf("/") ? url.substring(dot) : "");
    filePath = Environment.getExternalStorageDirectory().toString() + "/Download";
    picFile = new File(filePath, picFilename);

    // The AVFile is built from the remote url, so getDataInBackground fetches that url's bytes,
    // reporting progress to the dialog as it goes.
    avFile = new AVFile(picFilename, url, null);
    avFile.getDataInBackground(new GetDataCallback() {
      @Override
      public void done(byte[] bytes, AVException e) {
        // A reported error and missing data both count as failure; writing is attempted only once
        // bytes are in hand.
        if (e != null || bytes == null) {
          saveHandler.sendEmptyMessage(SAVE_FAIL);
          return;
        }
        saveFile(bytes);
      }
    }, new ProgressCallback() {
      @Override
      public void done(Integer integer) {
        mDownloadProgress.setProgress(integer);
      }
    });
  }

  private void saveFile(final byte[] bytes) {
    // The file is written on a new thread to keep the UI thread free. Results go back only as
    // saveHandler messages, because this thread must not touch the dialog.
    new Thread() {
      @Override
      public void run() {
        try {
          FileOutputStream fos = new FileOutputStream(picFile);
          try {
            fos.write(bytes);
          } finally {
            fos.close();
          }

          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile.getAbsolutePath())));
          saveHandler.sendEmptyMessage(SAVE_SUCCESS);
        } catch (FileNotFoundException e) {
          saveHandler.sendEmptyMessage(SAVE_FAIL);
        } catch (IOException e) {
          saveHandler.sendEmptyMessage(SAVE_FAIL);
        }
      }
    }.start();
  }

  /**
   * Message codes for saveHandler; any code other than SAVE_SUCCESS is reported as failure.
   */
  private final int SAVE_SUCCESS = 1;
  private final int SAVE_FAIL = 2;

  /**
   * Created on the UI thread during construction, so its messages run there and may update the
   * dialog and show the result.
   */
  private Handler saveHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == SAVE_SUCCESS) {
        // picFile is the one set by the latest downloadPic call, so the message names the path
        // just written.
        T.sSuccess("图片已保存至 " + picFile.getAbsolutePath());
      } else {
        T.s("保存失败，请检查是否启用访问存储权限");
      }

      mDownloadProgress.dismiss();
    }
  };


  /**
   * initView sets its own click listener on iv_save after binding, which replaces this one for
   * that view, and this switch acts on iv_back only.
   */
  @OnClick({R.id.iv_back, R.id.iv_zhuanfa, R.id.iv_save, R.id.iv_zan})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        finish();
        break;
    }
  }


}
