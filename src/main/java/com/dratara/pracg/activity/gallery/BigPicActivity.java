/*
 * Shows a full-screen pager over the album pictures held in the shared BigpicMannager list,
 * starting at the index passed in the "p" extra. Each time a page is shown, its AVObject is parsed
 * into a GalleryAlbumPicEntity to fill the title and time and to set url and objectId; the save,
 * comment and like actions all read these two fields. For a logged-in user, getIsAdmire looks up
 * the AlbumPicAdmireRelation row for that user and picture and sets isZan and zandeID, and the
 * like button then deletes or creates that row. Saving downloads the picture through AVFile while
 * a progress dialog is shown, writes it on a worker thread, and reports back through saveHandler.
 */
package com.dratara.pracg.activity.gallery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.google.gson.Gson;
import com.dratara.pracg.Entity.GalleryAlbumPicEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.PicViewpageAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;
import com.dratara.pracg.views.BigpicMannager;
import com.dratara.pracg.views.PhotoViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BigPicActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    View mIvBack;
    @BindView(R.id.iv_save)
    ImageView mIvSave;
    @BindView(R.id.picviewpager)
    PhotoViewPager mPicviewpager;
    @BindView(R.id.iv_comment)
    ImageView mIvComment;
    @BindView(R.id.iv_zhuanfa)
    ImageView mIvZhuanfa;
    @BindView(R.id.iv_zan)
    ImageView mIvZan;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.rootview)
    FrameLayout mRootview;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    /**
     * Index from the "p" extra. It is set only in initView; page changes pass their own position
     * and do not update this field.
     */
    private int curPosition = 0;
    private List<AVObject> mList;
    private PicViewpageAdapter mViewpageAdapter;
    /**
     * url and objectId always describe the page now shown, because onPageSelected overwrites both.
     */
    private String url;
    private String objectId;

    /**
     * Message codes for saveHandler. Any code other than SAVE_SUCCESS is shown as a failure.
     */
    private final int SAVE_SUCCESS = 1;
    private final int SAVE_FAIL = 2;
    private String picFilename;
    private String filePath;
    private File picFile;
    private ProgressDialog mDownloadProgress;
    /**
     * Kept in a field so the dialog's cancel button can cancel the download that is running.
     */
    private AVFile avFile;
    /**
     * objectId of the AlbumPicAdmireRelation row linking the current user to the shown picture. It
     * is only meaningful while isZan is true.
     */
    private String zandeID;
    private boolean isZan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigpic);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {

        StatusbarUtils.from(this)
                .setTransparentStatusbar(true)
                .process();

        mDownloadProgress = new ProgressDialog(this);
        mDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgress.setMax(100);
        mDownloadProgress.setTitle("正在保存图片");
        mDownloadProgress.setCancelable(false);
        // The dialog is shown just before downloadPic assigns avFile, and both run in one
        // main-thread click, so avFile is already set when this button can be pressed.
        mDownloadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                avFile.cancel();
                mDownloadProgress.dismiss();
            }
        });

        // The list must be filled by whoever opens this screen. A "p" value outside the list makes
        // mList.get throw.
        mList = BigpicMannager.getInstance().getData();
        curPosition = getIntent().getIntExtra("p", 0);
        // The entity is built by turning the AVObject into its string form and decoding that with
        // Gson.
        GalleryAlbumPicEntity entity = new Gson().fromJson(mList.get(curPosition).toString(), GalleryAlbumPicEntity.class);
        url = entity.getServerData().getUrl();
        objectId = entity.getObjectId();
        mTvTime.setText(TimeFormat.format( entity.getUpdatedAt()));
        mTvTitle.setText(entity.getServerData().getName());
        // Without a logged-in user no query runs, isZan stays false and the like icon is left as
        // the layout sets it.
        if (AVUser.getCurrentUser()!=null){
            getIsAdmire(curPosition,objectId);
        }
        mViewpageAdapter = new PicViewpageAdapter(this, mList, curPosition, mPicviewpager);
        mPicviewpager.setAdapter(mViewpageAdapter);
        // The listener is added after setCurrentItem, so it does not receive this first selection.
        // That is why the header and fields for the first page are filled above.
        mPicviewpager.setCurrentItem(curPosition);


        mPicviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GalleryAlbumPicEntity entity = new Gson().fromJson(mList.get(position).toString(), GalleryAlbumPicEntity.class);
                mTvTime.setText(TimeFormat.format(entity.getUpdatedAt()));
                mTvTitle.setText(entity.getServerData().getName());
                url = entity.getServerData().getUrl();
                objectId = entity.getObjectId();
                T.l(objectId);
                // Cleared before the lookup answers, so the previous page's like state is not
                // applied to this page. The icon changes only when getIsAdmire's reply arrives.
                isZan = false;
                if (AVUser.getCurrentUser()!=null){
                    getIsAdmire(position,entity.getObjectId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadProgress.show();
                downloadPic();
            }
        });
    }

    /**
     * Two queries on AlbumPicAdmireRelation, one matching the current user and one matching a
     * pointer to the AlbumPic with this id, are combined with AVQuery.and, so only that user's row
     * for that picture is found. The error argument is not read: a failed query gives a null list
     * and takes the else branch.
     */
    private void getIsAdmire(int p ,String id) {
        AVQuery<AVObject> userQuery = new AVQuery<>("AlbumPicAdmireRelation");
        userQuery.whereEqualTo("user", AVUser.getCurrentUser());

        AVQuery<AVObject> albumPicQuery = new AVQuery<>("AlbumPicAdmireRelation");
        AVObject album = AVObject.createWithoutData("AlbumPic", id);
        albumPicQuery.whereEqualTo("albumpic", album);

        AVQuery<AVObject> isTakeAdmire = AVQuery.and(Arrays.asList(userQuery, albumPicQuery));

        isTakeAdmire.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && list.size()>0){
                    // zandeID is taken from the first row only when the id check below passes.
                    // Compare against the field rather than the queried id, so a late reply for a
                    // page already left does not mark the one now shown.
                    if (list.get(0).getAVObject("albumpic").getObjectId().equals(objectId)){
                        zandeID = list.get(0).getObjectId();
                        isZan = true;
                        mIvZan.setImageResource(R.drawable.ic_zan2);
                    }
                }else if (id.equals(objectId)) {
                    isZan = false;
                    mIvZan.setImageResource(R.drawable.ic_zan);
                }

            }
        });
    }

    private void downloadPic() {
        // Name is current epoch millis plus the URL's extension, e.g. ".../a.jpg" at 1500000000000
        // gives "1500000000000.jpg". A URL whose last path segment has no '.' gives no extension.
        int dot = url.lastIndexOf(".");
        picFilename = new Date().getTime() + (dot > url.lastIndexOf("/") ? url.substring(dot) : "");
        // The file goes into the Download folder on external storage. picFile keeps the path for
        // saveFile and for the success message.
        filePath = Environment.getExternalStorageDirectory().toString() + "/Download";
        picFile = new File(filePath, picFilename);
         // The AVFile wraps the remote url. getDataInBackground fetches the bytes and sends
         // progress values to a dialog whose maximum is 100.
         avFile = new AVFile(picFilename, url, null);

        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                // A download error or missing data ends with a SAVE_FAIL message, and saveFile is
                // not called.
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

    /**
     * The file is written on a new thread so disk I/O stays off the main thread. The finally block
     * closes the stream even when write throws. The result goes back through saveHandler because
     * the dialog and messages must be handled on the main thread.
     */
    private void saveFile(byte[] fileData) {
        new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = null;
                    out = new FileOutputStream(picFile);
                    try {
                        out.write(fileData);
                    } finally {
                        out.close();
                    }
                    // 通知图库更新
                    // 保存图片后发送广播通知更新数据库
                    Uri uri = Uri.parse("file://" + picFile.getAbsolutePath());
                    // A media scan broadcast for the new file lets the system gallery list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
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
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper. The dialog is dismissed after both outcomes.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SAVE_SUCCESS) {
                T.sSuccess("图片已保存至 " + picFile.getAbsolutePath());
            } else {
                T.s("保存失败，请检查是否启用访问存储权限");
            }
            mDownloadProgress.dismiss();
        }
    };


    @OnClick({R.id.iv_back, R.id.iv_comment, R.id.iv_zhuanfa, R.id.iv_zan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_comment:
                Intent intent = new Intent(this, PicCommentActivity.class);
                // Passes the objectId of the page shown at click time.
                intent.putExtra("id", objectId);
                startActivity(intent);
                break;
            case R.id.iv_zhuanfa:

                break;
            case R.id.iv_zan:
                // isZan picks delete or create. zandeID is the relation row found by getIsAdmire
                // or created by the last like.
                if (isZan) {
                    // The row is referenced by zandeID without fetching it. The state and icon
                    // change only after the delete succeeds, so a failed delete leaves the picture
                    // liked.
                    AVObject avObject = AVObject.createWithoutData("AlbumPicAdmireRelation", zandeID);
                    avObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                isZan = false;
                                mIvZan.setImageResource(R.drawable.ic_zan);
                            }
                        }
                    });
                } else {
                    // Creates a relation row that points to the current user and the shown
                    // AlbumPic. After a successful save the new row's objectId is kept in zandeID
                    // so the next click can delete it.
                    AVObject object = new AVObject("AlbumPicAdmireRelation");
                    object.put("user", AVUser.getCurrentUser());
                    AVObject userPointer = AVObject.createWithoutData("AlbumPic", objectId);
                    object.put("albumpic", userPointer);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                isZan = true;
                                zandeID = object.getObjectId();
                                mIvZan.setImageResource(R.drawable.ic_zan2);
                            } else {
                                T.l(e.getMessage());
                            }
                        }
                    });
                }

                break;
        }
    }

    @OnClick(R.id.tv_title)
    public void onClick() {
    }
}
