/*
 * Publishes a topic: the user types a title, toggles tag chips, writes rich HTML content with
 * inserted images, and submits it as a CircleArticle object. Picked images go to compressImg,
 * which encodes and uploads each one on an RxJava io thread and inserts each returned URL into the
 * RichEditor on the main thread. onTextChange keeps the latest HTML in content and shares the
 * handleImage flag with compressImg, so the change after an insert rewrites the image sizes.
 * submit saves the article, then sends a follower status and saves a TagRelation, and finishes the
 * activity from the TagRelation callback. onDestroy unsubscribes the shared CompositeSubscription
 * so pending upload results stop arriving.
 */
package com.dratara.pracg.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.ImageLoader;
import com.dornevo.picselector.LoadConfig;
import com.dornevo.picselector.OnPicSelectedResult;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.PicassoImageLoader;
import com.dratara.pracg.Entity.UploadPicEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.ImageUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.FlowLayout;
import com.dratara.pracg.views.RichEditor.RichEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 描 述：发表话题
 */

public class PublishTopicActivity extends BaseActivity implements View.OnClickListener, RichEditor.OnTextChangeListener {
    /**
     * Request code handed to PicSelector.openSelector and passed back to its result callbacks as
     * reqeustCode.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int PHOTO_REQUEST_GALLERY = 001;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_publish)
    TextView tvPublish;
    @BindView(R.id.et_headline)
    EditText etHeadline;
    @BindView(R.id.flow_layout_publish)
    FlowLayout flowLayoutPublish;
    @BindView(R.id.tv_add_label)
    TextView tvAddLabel;
    @BindView(R.id.ll_my_popup_container)
    FrameLayout llMyPopupContainer;
    @BindView(R.id.iv_open_image)
    ImageView mOpenPhotoButton;
    @BindView(R.id.richeditor)
    RichEditor mRicheditor;
    @BindView(R.id.ll_editor)
    LinearLayout mLlEditor;
    @BindView(R.id.rl_image)
    RelativeLayout mRlImage;

    /**
     * Preset tag names; onCreate inflates one chip per entry in order, so repeated names such as
     * "高达" and "Lolita" become separate chips.
     */
    String[] arr = {"表情包", "手办", "求勾搭", "高达", "汉服", "CV", "Lolita", "求勾搭", "高达", "韩服", "野生见谅", "Lolita", "COS", "约拍", "模玩上新", "教程", "活捉莴笋", "鬼畜"};
    private PopupWindow mPopupWindow;
    private EditText etAddLable;
    private String content;
    private ProgressDialog mSendPd;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_upload)
    TextView mTvUpload;
    @BindView(R.id.ll_upload)
    LinearLayout mLlUpload;
    private CompositeSubscription msubscription;
    /**
     * Created during construction on the main thread, so it runs there. It reads the shared
     * counters when the message is handled, not when it is sent. what 0 selects the compress
     * wording and any other value the upload wording; compressImg only sends 1.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mTvUpload.setText("正在压缩第" + completeUploadCount + "/" + needToUploadCount + "张");
            } else {
                mTvUpload.setText("正在上传第" + completeUploadCount + "/" + needToUploadCount + "张");
            }
        }
    };
    /**
     * Size of the current batch and how many of its images have started uploading; with 3 images
     * the upload text reads 1/3, then 2/3, then 3/3.
     */
    private int needToUploadCount = 0;
    private int completeUploadCount = 0;
    /**
     * Set just before an image is inserted so that the next onTextChange resizes the img tags
     * once; onTextChange clears it again.
     */
    private boolean handleImage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        ButterKnife.bind(this);
        //动态给布局里添加元素
        for (int i = 0; i < arr.length; i++) {
            // Each chip toggles between blue and red on tap by comparing its current text color
            // with #6ec8ff, so any starting color other than that blue turns blue on the first
            // tap.
            View view = View.inflate(this, R.layout.item_flow_layout, null);
            final TextView tv = (TextView) view.findViewById(R.id.tv_item_publish);
            tv.setText(arr[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tempTv = (TextView) v;
                    //获取标签颜色
                    int currentTextColor = tempTv.getCurrentTextColor();
                    if (Color.parseColor("#6ec8ff") == currentTextColor) {
                        tempTv.setTextColor(Color.parseColor("#f85c5c"));
                        tempTv.setBackgroundResource(R.drawable.red_wireframe);
                    } else {
                        tempTv.setTextColor(Color.parseColor("#6ec8ff"));
                        tempTv.setBackgroundResource(R.drawable.blue_wireframe);
                    }
                }
            });
            flowLayoutPublish.addView(view);
        }
        mRicheditor.setPlaceholder("内容");
        mRicheditor.setPadding(10, 10, 10, DpUtils.Dp2Px(this, 40));
        mRicheditor.setEditorHeight(150);
        ivBack.setOnClickListener(this);
        tvAddLabel.setOnClickListener(this);
        mOpenPhotoButton.setOnClickListener(this);
        mRicheditor.setOnTextChangeListener(this);
        tvPublish.setOnClickListener(this);
        // The image button row is visible only while the editor has focus.
        mRicheditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {//获取焦点
                    mRlImage.setVisibility(View.VISIBLE);
                } else {
                    mRlImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        msubscription = new CompositeSubscription();
        //初始化照片选择器
        ImageLoader picassoImageLoader = new PicassoImageLoader();
        // A single pick is capped at 9 images; PicSelector is initialised here, before any tap on
        // the image button can open it.
        LoadConfig loadConfig = new LoadConfig.Builder(this)
                .setImageLoader(picassoImageLoader)
                .setMaxMutiSelectCount(9)
                .build();
        PicSelector.init(loadConfig);
    }

    /**
     * Builds a new full-screen popup on every call and replaces etAddLable with that popup's
     * field, so tv_confirm always reads the input of the popup currently shown.
     */
    private void showPopupWindow() {
        View contentView = View.inflate(this, R.layout.publish_topic_popupwindow, null);
        LinearLayout ll_popup = (LinearLayout) contentView.findViewById(R.id.ll_popup);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
        etAddLable = (EditText) contentView.findViewById(R.id.et_add_lable);
        TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A transparent ColorDrawable keeps the area around the dialog see-through while the popup
        // covers the whole window.
        Drawable background = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(background);
        mPopupWindow.showAtLocation(llMyPopupContainer, Gravity.CENTER, 0, 0);
        tvConfirm.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        // ll has no case in onClick, so taps on it are consumed without closing the popup, while
        // taps on ll_popup dismiss it.
        ll.setOnClickListener(this);
        ll_popup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler serves both the activity views and the popup buttons, chosen by view id; ids
        // with no case do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_publish:
                submit();
                break;
            case R.id.iv_open_image:

                // Only a non-empty selection starts compressImg; the failure callback does
                // nothing.
                PicSelector.openSelector(CODE_GALLERY_REQUEST, new OnPicSelectedResult() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PicInfo> resultList) {
                        //图片压缩处理
                        if (resultList != null && resultList.size() > 0) {
                            compressImg(resultList);
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
            case R.id.tv_add_label:
                showPopupWindow();
                break;
            case R.id.tv_cancle:
                mPopupWindow.dismiss();
                break;
            case R.id.tv_confirm:
                // Labels of 1 to 6 characters are accepted: a 4-character label is added as a red
                // chip and closes the popup, while a 7-character label shows a message and leaves
                // the popup open.
                String lableContent = etAddLable.getText().toString();
                if (TextUtils.isEmpty(lableContent)) {
                    T.s("标签不能为空");
                } else if (lableContent.length() > 6) {
                    T.s("不能多于6个字");
                } else {
                    addLable(lableContent);
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ll_popup:
                mPopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // content is set only by onTextChange, so it stays null until the editor reports its first
        // change; the T.e result decides between the discard confirmation and the normal back
        // action.
        if (!T.e(content)) {
            new AlertDialog.Builder(this).setMessage("是否放弃发布？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 提交 发布
     */
    private void submit() {
        // A new dialog is created on every tap, but it is shown only after the title and the
        // tag-stripped content pass both checks.
        mSendPd = new ProgressDialog(this);
        mSendPd.setMessage("正在发表");
        String title = etHeadline.getText().toString();
        if (T.e(title)) {
            T.s("标题不能为空~");
        } else if (T.e(HtmlUtils.htmlRemoveTag(content))) {
            T.s("内容不能为空~");
        } else {
            mSendPd.show();
            final AVObject object = new AVObject("CircleArticle");
            // Requires a logged-in AVUser, because getCurrentUser().getObjectId() is called
            // without a check.
            object.put("author", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            // The image field holds every img src from the submitted HTML in document order, which
            // includes the URLs that compressImg inserted.
            List<String> imgs = handleImageList(content);
            object.put("image", imgs);
            object.put("status", "正常");//文章状态
            object.put("content", content);
            object.put("title", title);
            // The follower status and the TagRelation both need the article objectId, which exists
            // only after this save succeeds, so both are created inside its callback.
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("object", "CircleArticle");
                        map.put("target", object.getObjectId());
                        map.put("message", "发表了话题");
                        map.put("type", "create");
                        AVStatus avStatus = new AVStatus();
                        avStatus.setData(map);
                        // Nothing waits on the status result; closing the dialog and finishing
                        // happen in the TagRelation callback instead.
                        AVStatus.sendStatusToFollowersInBackgroud(avStatus, new SaveCallback() {
                            @Override
                            public void done(AVException e) {

                            }
                        });
                        AVObject tagrelation = new AVObject("TagRelation");
                        // Every article is linked to this one fixed Tag id; submit does not read
                        // the chips in flowLayoutPublish.
                        tagrelation.put("tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
                        tagrelation.put("object", "CircleArticle");
                        tagrelation.put("target", object.getObjectId());
                        tagrelation.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // This callback does not look at e; it closes the dialog, shows
                                // the success message and finishes.
                                mSendPd.dismiss();
                                T.sSuccess("文章发表成功");
                                finish();
                            }
                        });
                    } else {
                        // When the article save fails, nothing else is sent and the activity stays
                        // open, so the user can submit again.
                        mSendPd.dismiss();
                        T.s("文章发表失败");
                        T.l(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 添加标签
     */
    private void addLable(String lableContent) {
        // Custom labels start red, a color the toggle treats as not blue, so the first tap turns
        // them blue.
        View view = View.inflate(this, R.layout.item_flow_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_item_publish);
        tv.setBackgroundResource(R.drawable.red_wireframe);
        tv.setTextColor(Color.parseColor("#f85c5c"));
        tv.setText(lableContent);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tempTv = (TextView) v;
                //获取标签颜色
                int currentTextColor = tempTv.getCurrentTextColor();
                if (Color.parseColor("#6ec8ff") == currentTextColor) {
                    tempTv.setTextColor(Color.parseColor("#f85c5c"));
                    tempTv.setBackgroundResource(R.drawable.red_wireframe);
                } else {
                    tempTv.setTextColor(Color.parseColor("#6ec8ff"));
                    tempTv.setBackgroundResource(R.drawable.blue_wireframe);
                }
            }
        });
        flowLayoutPublish.addView(view);
    }

    /**
     * 设置图片的宽高
     */
    public static String handleImageSize(String htmltext) {
        // Jsoup.parse wraps fragments in a full document, so the result includes html, head and
        // body; "<img src=a>" comes back inside body with width="100%" and height="auto" added.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%")
                    .attr("height", "auto");
        }
        return doc.toString();
    }

    /**
     * 获取图片URL列表
     */
    public List<String> handleImageList(String htmltext) {
        // Jsoup attr returns an empty string when src is missing, so the list has exactly one
        // entry per img tag; HTML with no img gives an empty list.
        List<String> imgs = new ArrayList<>();
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            imgs.add(element.attr("src"));
        }
        return imgs;
    }

    /**
     * 压缩并上传图片
     */
    private void compressImg(List<PicInfo> picInfos) {
        // A new pick resets both counters and swaps the title for the upload progress row.
        needToUploadCount = picInfos.size();
        completeUploadCount = 0;
        mTvTitle.setVisibility(View.GONE);
        mLlUpload.setVisibility(View.VISIBLE);
        mTvUpload.setText("正在处理" + needToUploadCount + "张图片");
        // from emits each PicInfo in order; subscribeOn(io) runs both map steps off the main
        // thread, and observeOn(mainThread) delivers each URL where views may be touched.
        Subscription subscription = Observable
                .from(picInfos)
                .map(new Func1<PicInfo, UploadPicEntity>() {
                    @Override
                    public UploadPicEntity call(PicInfo picInfo) {
                        final String path = picInfo.getPhotoPath();
                        UploadPicEntity entity = new UploadPicEntity();
                        // Paths ending in ".gif" keep their bytes through gif2Bytes, and any other
                        // path is first compressed to a Bitmap; either way the file name is kept
                        // for the AVFile. The match is case-sensitive, so ".GIF" takes the bitmap
                        // route.
                        if (path.endsWith(".gif")) {
                            entity.setGif(true);
                            File file = new File(path);
                            entity.setFileName(file.getName());
                            entity.setBytes(ImageUtils.gif2Bytes(path));
                        } else {
                            File file = new File(path);
                            entity.setFileName(file.getName());
                            Bitmap bitmap = ImageUtils.compressBitmap(path);
                            entity.setBytes(ImageUtils.Bitmap2Bytes(bitmap));
                        }
                        return entity;
                    }
                })
                .map(new Func1<UploadPicEntity, String>() {
                    @Override
                    public String call(UploadPicEntity uploadPicEntity) {
                        T.l("上传");
                        // The counter and the progress message come before the upload, so "2/3"
                        // shows while the second file uploads. The blocking avFile.save() is
                        // allowed because this runs on the io thread. A failed save returns null
                        // instead of ending the stream, so later images still upload.
                        completeUploadCount++;
                        progressHandler.sendEmptyMessage(1);
                        String url = null;
                        AVFile avFile = new AVFile(uploadPicEntity.getFileName(), uploadPicEntity.getBytes());
                        try {
                            avFile.save();
                            url = avFile.getUrl();
                        } catch (AVException e) {
                            T.s("上传失败");
                            T.l(e.getMessage());
                        }
                        return url;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        T.l("上传完成");
                        // The counter is read at delivery time: with 3 images the progress row
                        // hides when a URL arrives while the counter is 3. A URL that fails the
                        // T.e check is only logged and nothing is inserted.
                        if (!T.e(s)) {
                            if (completeUploadCount == needToUploadCount) {
                                mLlUpload.setVisibility(View.GONE);
                                mTvTitle.setVisibility(View.VISIBLE);
                            }
                            // The flag is set before insertImage so that the change caused by the
                            // insert resizes the new img; the second argument is the current time
                            // in milliseconds followed by "pic".
                            handleImage = true;
                            mRicheditor.insertImage(s, new Date().getTime() + "pic");
                        } else {
                            T.l("图片地址为空");
                        }
                    }
                });
        // Added to the composite so that onDestroy can cancel it.
        msubscription.add(subscription);
    }

    @Override
    protected void onDestroy() {
        if (msubscription != null) {
            // Unsubscribing stops queued URLs from reaching insertImage after the activity is
            // destroyed.
            msubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onTextChange(String s) {
        // After an image insert the HTML is rewritten once with full-width img tags and pushed
        // back into the editor; content then keeps s, the HTML as received here.
        if (handleImage) {
            String newhtml = PublishTopicActivity.handleImageSize(s);
            mRicheditor.setHtml(newhtml);
            handleImage = false;
        }
        content = s;
    }

    /**
     * Tapping anywhere in the editor container moves focus into the RichEditor, and the focus
     * listener then shows the image row.
     */
    @OnClick(R.id.ll_editor)
    public void onClick() {
        mRicheditor.focusEditor();
    }
}
