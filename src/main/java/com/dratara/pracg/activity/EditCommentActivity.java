/*
 * Lets the user write a comment on a circle article, or a reply to another comment, in a rich
 * editor that mixes text, stickers, local images and gallery links. Publishing runs as a chain:
 * handleElement checks the content, uploadImage saves the images one by one on an io thread,
 * convertToHtml turns the editor blocks into HTML, sendComment saves a CircleComment and
 * handleMessageFlow sends the message-flow notices and closes the screen. The article title,
 * author and group come from a background query started in initWidget and are shared with the
 * later steps through fields. mShowSoftInput and the visibility of mEmotionContainer together
 * decide how the face, image and blank-area taps switch between the keyboard and the bottom panel.
 */
package com.dratara.pracg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.ImageLoader;
import com.dornevo.picselector.LoadConfig;
import com.dornevo.picselector.OnPicSelectedResult;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.PicassoImageLoader;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.mygallery.MentionMyGalleryActivity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.ImageUtils;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;
import com.dratara.pracg.views.DetectInputMethodView;
import com.dratara.pracg.views.MentionEditText;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor;
import com.dratara.pracg.views.sticker.PublishTopicBottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 发表评论界面
 */
public class EditCommentActivity extends AppCompatActivity implements DetectInputMethodView.OnKeyBoardChangeListener {

    /**
     * Request code for AtUserSuggestionActivity; onActivityResult matches it to insert the chosen
     * user into the MentionEditText that raised the @ input.
     */
    private static final int MENTION_REQUEST = 0x666;

    /**
     * Request code for MentionMyGalleryActivity; its result is inserted into the editor through
     * mentionGallery.
     */
    private static final int GALLERY_REQUEST = 0x667;
    @BindView(R.id.richeditor)
    RichTextEditor mRicheditor;

    @BindView(R.id.iv_open_image)
    ImageView mOpenImage;

    @BindView(R.id.iv_open_face)
    ImageView mIvOpenFace;
    @BindView(R.id.baselayout)
    DetectInputMethodView mBaselayout;

    @BindView(R.id.iv_back)
    View mIvBack;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_publish)
    TextView mTvPublish;

    //表情的布局
    @BindView(R.id.emotion_container)
    PublishTopicBottomView mEmotionContainer;

    //传递过来的话题文件id
    private String articleID;
    /**
     * Id of the user being replied to; initWidget uses it to fetch the username for the title, and
     * handleMessageFlow passes it on.
     */
    private String parentUserId;

    /**
     * Set only when the CircleArticle query in initWidget finishes, so it stays null until then
     * and also when the article has no group.
     */
    private String groupObjectId;
    private String title;

    /**
     * Empty or null means a comment on the article itself; otherwise it is the CircleComment being
     * replied to, and it picks the title, the parent pointer and the message-flow overload.
     */
    private String parent_id;
    private String parent_content;
    /**
     * Filled by the same background article query as title; it names the article author for the
     * message flow.
     */
    private String authorId;
    /**
     * Collects the editor's mention ids on each publish attempt; putAll keeps the entries from
     * earlier attempts.
     */
    private HashMap<String, String> atList = new HashMap<>();
    /**
     * Records whether the article query in initWidget returned without error.
     */
    private boolean querySuccess = false;
    @BindView(R.id.view)
    View mView;

    InputMethodManager mImm;

    /**
     * Shared between the io thread that uploads and the main-thread progressHandler.
     * needToUploadCount is the number of blocks with an imagePath; completeUploadCount starts at 1
     * and grows after each saved image, so with 3 images the dialog first reads 1/3 and then 2/3
     * after the first save.
     */
    private volatile int needToUploadCount = 0;
    private volatile int completeUploadCount = 0;

    /**
     * Created while the activity is built on the main thread, so it handles messages there; the
     * upload thread posts to it instead of touching the dialog. what 1 refreshes the image count,
     * and any other value switches the text to posting the comment.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                if (msg.what == 1) {
                    mProgressDialog.setMessage("正在上传第" + completeUploadCount + "/" + needToUploadCount + "张");
                } else {
                    mProgressDialog.setMessage("正在发表评论");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_comment);
        // Binding must come before initWidget, which reads the bound views.
        ButterKnife.bind(this);
        initWidget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AVAnalytics.onResume so the analytics session follows the activity's visible
        // time.
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    /**
     * Called by mBaselayout, registered in initWidget. -3 sets mShowSoftInput and -2 clears it. -1
     * collapses the bottom panel when showSoftInputAndDismissMenu left it INVISIBLE, or when the
     * keyboard is down while the panel is GONE.
     */
    @Override
    public void onKeyBoardStateChange(int state) {
        switch (state) {
            case -3:
                T.l("KEYBOARD_STATE_SHOW");
                mShowSoftInput = true;
                break;
            case -2:
                T.l("KEYBOARD_STATE_HIDE");
                mShowSoftInput = false;
                break;
            case -1:
                T.l("KEYBOARD_STATE_INIT");
                if(mImm != null) {
                    mImm.isActive();
                }

                if (mEmotionContainer.getVisibility() == View.INVISIBLE || (mShowSoftInput == false && mEmotionContainer.getVisibility() == View.GONE)) {

                    // The resize mode is set first so the layout shrinks around the keyboard once
                    // the panel stops holding its space.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    try {
                        // Blocks the calling thread for 100 ms before changing the panel, the same
                        // pause the three toggle methods below use.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    T.l(" mEmotionContainer.setVisibility(View.GONE);");
                    mEmotionContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    //监听点击事件
    @OnClick({R.id.iv_back, R.id.tv_publish, R.id.iv_open_face, R.id.iv_open_image})
    public void onClick(View view) {
        // iv_open_image has no case here, because initWidget later calls setOnClickListener on it,
        // and a View keeps only its latest click listener.
        switch (view.getId()) {
            case R.id.iv_back:
                // Hides the keyboard through the editor's window token before closing, so it does
                // not stay open over the previous screen.
                mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);
                finish();
                break;

            case R.id.tv_publish:

                // Starts the publish chain; each later step is started from the callback of the
                // one before.
                handleElement();

                break;

            case R.id.iv_open_face:
                // With the keyboard up, it is swapped for the emoji page. With the panel GONE, the
                // panel shows whatever page it last had. If the panel shows pictures it switches
                // to emoji, and if it already shows emoji the keyboard comes back.
                if (mShowSoftInput) {
                    dismissSoftInputAndShowEmotion();
                } else {
                    if (mEmotionContainer.getVisibility() == View.GONE) {
                        mEmotionContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (!mEmotionContainer.isEmotion()) {
                            mEmotionContainer.showEmotion();
                        } else {
                            showSoftInputAndDismissMenu();
                        }
                    }
                }

                break;
        }
    }

    private ProgressDialog mProgressDialog;
    private MentionEditText mMentionEditText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 从@用户选择结果返回
        if (requestCode == MENTION_REQUEST) {
            // RESULT_OK is taken to mean data carries the extras. mMentionEditText is the field
            // that typed the @, saved by the listener in initWidget.
            if (resultCode == Activity.RESULT_OK && mMentionEditText != null) {
                String friendObjectId = data.getStringExtra("id");
                String friendUsername = data.getStringExtra("name");

                mMentionEditText.mentionUser(friendObjectId, friendUsername);

                // Reopens the keyboard so typing goes on straight after the inserted mention.
                mRicheditor.showInputMethod();
            }
        }

        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String id = data.getStringExtra("id");
                String name = data.getStringExtra("name");

                // The id and name become a gallery block, which convertToHtml later turns into a
                // link.
                mRicheditor.mentionGallery(id, name);


            }
        }



    }

    private void initWidget() {

        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        // These extras come from the start overloads below; only the reply overload sets
        // parent_id, parent_content and parentUserId.
        articleID = intent.getStringExtra("articleID");
        parent_content = intent.getStringExtra("parent_content");
        parentUserId = intent.getStringExtra("parentUserId");
        parent_id = intent.getStringExtra("parent_id");

        // Typing @ in any field of the editor opens the user picker. The field is remembered
        // because the result arrives later in onActivityResult.
        mRicheditor.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput(MentionEditText mentionEditText) {
                mMentionEditText = mentionEditText;
                startActivityForResult(new Intent(EditCommentActivity.this, AtUserSuggestionActivity.class), MENTION_REQUEST);
                overridePendingTransition(R.anim.push_left_in, R.anim.scale);
            }
        });

        String content = intent.getStringExtra("content");

        // Prefilled text, passed only by start(activity, articleID, content).
        if ((!TextUtils.isEmpty(content))) {
            mRicheditor.setText(content);
        }


        // A reply titles the screen with the replied user's name; otherwise it uses the article
        // title. If the fetch fails, the title is left as it was.
        if (!T.e(parent_id)) {
            //是给评论留言
            AVObject avObject = AVObject.createWithoutData("_User", parentUserId);

            avObject.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e != null || avObject == null) {
                        return;
                    }
                    tv_title.setText("回复" + avObject.getString("username"));
                }
            });


        } else {
            //是给主题评论
            AVObject avObject = AVObject.createWithoutData("CircleArticle", articleID);
            avObject.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e != null || avObject == null) {
                        return;
                    }
                    tv_title.setText("回复主题《" + avObject.getString("title") + "》");
                }
            });
        }

        // From here on, keyboard changes reach onKeyBoardStateChange.
        mBaselayout.setOnKbdStateListener(this);

        //初始化表情布局的显示
        setMoreMenuHeight();

        //初始化图片选择器
        ImageLoader picassoImageLoader = new PicassoImageLoader();
        // PicSelector is set up globally with room for up to 9 pictures; openImageSelector relies
        // on this setup.
        LoadConfig loadConfig = new LoadConfig.Builder(this)
                .setImageLoader(picassoImageLoader)
                .setMaxMutiSelectCount(9)
                .build();
        PicSelector.init(loadConfig);

        // Tapping the area under the editor brings the keyboard back only when it is not already
        // shown, which also hides the panel.
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowSoftInput == false) {
                    showSoftInputAndDismissMenu();
                }
            }
        });


        // The emoji callback is empty, so only stickers, gallery sharing and local pictures reach
        // the editor from the panel.
        mEmotionContainer.setListener(new PublishTopicBottomView.ItemSelectListener() {
            @Override
            public void onEmojiSelected(String key) {
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName) {
                //处理贴纸
                mRicheditor.insertSticker(stickerName.replace(".png", ""));
            }

            @Override
            public void onShareGallerySelect() {
                Intent intent = new Intent(EditCommentActivity.this, MentionMyGalleryActivity.class);
                startActivityForResult(intent, GALLERY_REQUEST);

            }

            @Override
            public void onLocalPicSelect() {
                openImageSelector();
            }
        });


        // Same three-way switch as the face button, but for the picture page: the keyboard gives
        // way to pictures, a GONE panel opens on pictures, emoji switches to pictures, and
        // pictures give way to the keyboard.
        mOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowSoftInput) {
                    //关闭软键盘
                    dismissSoftInputAndShowGallerySelect();
                } else {
                    if (mEmotionContainer.getVisibility() == View.GONE) {
                        mEmotionContainer.setVisibility(View.VISIBLE);
                        mEmotionContainer.showPicSelect();
                    } else {
                        if (mEmotionContainer.isEmotion()) {
                            mEmotionContainer.showPicSelect();
                        } else {
                            showSoftInputAndDismissMenu();
                        }
                    }
                }
            }
        });

        AVQuery<AVObject> avQuery = new AVQuery<>("CircleArticle");
        avQuery.include("group");
        // include("group") loads the group pointer, when the article has one, together with the
        // article, which the reply needs later.
        avQuery.getInBackground(articleID, new GetCallback<AVObject>() {
            // Runs after the reply may already have been started. On success it fills
            // groupObjectId, title and authorId for sendComment and handleMessageFlow; on error
            // those fields keep their previous values.
            @Override
            public void done(final AVObject avObject, AVException e) {

                if (e != null) {
                    querySuccess = false;
                } else {
                    querySuccess = true;

                    AVObject group = avObject.getAVObject("group");
                    groupObjectId = group == null ? null : group.getObjectId();
                    title = avObject.getString("title");
                    // The article is expected to carry an author pointer; getObjectId is called on
                    // it directly.
                    authorId = avObject.getAVObject("author").getObjectId();
                }
            }
        });


    }

    /**
     * Each chosen path is inserted as its own image block, in the order the selector returns them;
     * a null or empty result and a failure leave the editor unchanged.
     */
    private void openImageSelector() {
        T.l("openImageSelector");
        PicSelector.openSelector(160, new OnPicSelectedResult() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PicInfo> resultList) {

                if (resultList != null && resultList.size() > 0) {
                    for (PicInfo picInfo : resultList) {
                        //插入一张图片
                        mRicheditor.insertImage(picInfo.getPhotoPath());
                    }

                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * Refuses to publish when the editor yields no blocks, or when no block passes the check on
     * its image URL or its input text.
     */
    private void handleElement() {
        List<RichTextEditor.EditData> editList = mRicheditor.buildEditData();
        if (editList.size() > 0) {
            atList.putAll(mRicheditor.getMentionIdList());

            boolean nodata = true;

            for (RichTextEditor.EditData data : editList) {
                if (!T.e(data.getImageUrl()) || !T.e(data.getInputStr())) {
                    nodata = false;
                    break;
                }
            }

            if (nodata) {
                T.s("内容不能为空");
                return;
            }


            //提交内容先隐藏编辑键盘
            mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);

            // 待上传图片成功，得到其结果以后，使用该结果进行最终数据处理
            uploadImage(mRicheditor.buildEditData());
        } else {
            T.s("内容不能为空");
        }

    }


    private List<RichTextEditor.EditData> uploadedList;

    // 有序的上传图片
    private void uploadImage(List<RichTextEditor.EditData> editList) {

        // Counts every block, text included, because the subscriber below knows the upload is done
        // only when all blocks have passed through.
        final int requestCount = editList.size();

        // A new list on each attempt, so blocks from a failed attempt are not carried into the
        // next one.
        uploadedList = new ArrayList<>();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        needToUploadCount = 0;
        for (RichTextEditor.EditData editData : editList) {
            if (editData.imagePath != null) {
                needToUploadCount += 1;
            }
        }
        completeUploadCount = 1;
        mProgressDialog.setMessage("正在上传第" + completeUploadCount + "/" + needToUploadCount + "张");
        mProgressDialog.show();
        // Observable.from emits the blocks in editor order, and map handles them one at a time on
        // the io thread, so images upload in sequence and uploadedList keeps the editor order.
        // Text blocks pass through unchanged.
        Observable.from(editList)
                .map(new Func1<RichTextEditor.EditData, RichTextEditor.EditData>() {
                    @Override
                    public RichTextEditor.EditData call(RichTextEditor.EditData editData) {

                        if (editData.imagePath != null) {
                            File file = new File(editData.imagePath);
                            // The uploaded bytes come from the block's bitmap; only the name comes
                            // from the path, so "/a/b/pic.jpg" is saved as "pic.jpg".
                            AVFile avFile = new AVFile(file.getName(), ImageUtils.Bitmap2Bytes(editData.bitmap));
                            try {
                                // save() runs synchronously on the io thread; a failure is
                                // rethrown as a RuntimeException, which ends the stream in the
                                // error callback below.
                                avFile.save();
                                editData.setImageUrl(avFile.getUrl());
                                completeUploadCount += 1;
                                progressHandler.sendEmptyMessage(1);
                            } catch (AVException e) {
                                T.l(e.getMessage());
                                throw new RuntimeException(e);
                            }

                        }
                        return editData;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RichTextEditor.EditData>() {
                    @Override
                    public void call(RichTextEditor.EditData editData) {
                        // 上传成功一个
                        T.l("上传成功");
                        // Runs on the main thread because of observeOn, so adding to the list and
                        // reading its size need no locking.
                        uploadedList.add(editData);

                        // For 2 text blocks and 1 image, requestCount is 3, so HTML is built only
                        // after the third block arrives.
                        if (uploadedList.size() == requestCount) {
                            //全部上传成功

                            progressHandler.sendEmptyMessage(0);
                            convertToHtml();

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failed upload closes the dialog; the editor content stays, so the
                        // user can publish again.
                        mProgressDialog.dismiss();
                        T.s("上传失败");
                    }
                });
    }

    //最终的数据生成huan转为html
    private void convertToHtml() {
        //发送
        String html = "";
        // Each block adds one or more <p> elements, in editor order.
        for (RichTextEditor.EditData itemData : uploadedList) {
            if (itemData.dataType == RichTextEditor.DataType.Text) {
                // The text is encoded first, so the paragraph tags added next are not escaped
                // themselves. For example, "a<b\nc" becomes "<p>a&lt;b</p><p>c</p>".
                String s = TextUtils.htmlEncode(itemData.inputStr).replaceAll("\n", "</p><p>");
                s = "<p>" + s + "</p>";
                html += s;
            } else if (itemData.dataType == RichTextEditor.DataType.Image) {

                // An image block without a URL adds nothing to the HTML.
                if (!TextUtils.isEmpty(itemData.imageUrl)) {
                    String s = "<p><img src=\"" + itemData.imageUrl + "\" /></p>";
                    html += s;
                }
            } else if (itemData.dataType == RichTextEditor.DataType.Gallery) {
                // The gallery id goes into the album link's query and the name into the link text,
                // both HTML-encoded; String.valueOf turns a null into the text "null".
                String s = "<p><a href=\"http://www.gallery-site.example/web/AlbumTwo.aspx?id=" + TextUtils.htmlEncode(String.valueOf(itemData.galleryId)) + "\">" + TextUtils.htmlEncode(String.valueOf(itemData.galleryName)) + "</a></p>";
                html += s;
            }
        }

        sendComment(html);
    }


    /**
     * Opens the screen as a reply to a comment, with request code 1, so the caller gets the new
     * comment id through onActivityResult.
     */
    public static void start(Activity context, String articleID, String parent_id, String parent_content, String parentUserId) {
        Intent intent = new Intent(context, EditCommentActivity.class);
        intent.putExtra("articleID", articleID);
        intent.putExtra("parent_id", parent_id);
        intent.putExtra("parent_content", parent_content);
        intent.putExtra("parentUserId", parentUserId);
        context.startActivityForResult(intent, 1);
    }


    /**
     * Opens the screen for a plain comment on the article.
     */
    public static void start(Activity context, String articleID) {
        Intent intent = new Intent(context, EditCommentActivity.class);
        intent.putExtra("articleID", articleID);
        context.startActivityForResult(intent, 1);
    }


    /**
     * Same as the plain comment, but the editor starts with the given text.
     */
    public static void start(Activity context, String articleID, String content) {
        Intent intent = new Intent(context, EditCommentActivity.class);
        intent.putExtra("articleID", articleID);
        intent.putExtra("content", content);
        context.startActivityForResult(intent, 1);
    }

    /**
     * Relies on mProgressDialog from uploadImage being open. Without a logged-in user it closes
     * the dialog and opens LoginActivity; this screen stays open, so the content is kept.
     */
    public void sendComment(String html) {
        // 判断当前用户是否已经登录了
        if (AVUser.getCurrentUser() == null) {
            //当前用户没有登录，那么进入登录界面
            mProgressDialog.dismiss();
            startActivity(new Intent(EditCommentActivity.this, LoginActivity.class));
        } else {

            //当前用户已经登录了

            final String myContent = html;

            // If every item was dropped, for example image blocks with no URL and no text, the
            // HTML is empty and nothing is saved.
            if (TextUtils.isEmpty(myContent)) {
                mProgressDialog.dismiss();
                T.s("评论不能为空");
            } else {
                // getCurrentUser is read again here; the check above only made sure it was not
                // null.
                AVUser currentUser = AVUser.getCurrentUser();
                String userObjectId = currentUser.getObjectId();

                AVObject article = AVObject.createWithoutData("CircleArticle", articleID);
                // groupObjectId, title and authorId are filled only by the CircleArticle query
                // started in initWidget; a topic linked only by tag has no group.
                AVObject group = groupObjectId == null ? null : AVObject.createWithoutData("CircleGroup", groupObjectId);
                AVObject user = AVObject.createWithoutData("_User", userObjectId);

                //开始上传评论内容
                final AVObject myComment = new AVObject("CircleComment");

                // content holds the HTML, article and author are pointers built from ids alone,
                // and group and parent_id are added only when they are known.
                myComment.put("content", myContent);
                myComment.put("article", article);
                if (group != null) {
                    myComment.put("group", group);
                }
                myComment.put("author", user);

                if (!TextUtils.isEmpty(parent_id)) {
                    AVObject comment = AVObject.createWithoutData("CircleComment", parent_id);
                    myComment.put("parent_id", comment);
                }

                // Only a successful save moves on to the message flow; a failure closes the dialog
                // and the user stays on the screen.
                myComment.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // 上传评论成功

                            handleMessageFlow(myComment, myContent);
                        } else {
                            // 上传评论失败
                            mProgressDialog.dismiss();
                            T.s("评论失败");
                        }
                    }
                });
            }
        }
    }



    /**
     * The comment is already saved when this runs, so both callbacks of both overloads show
     * success, return RESULT_OK with the comment id and finish; onFailed only logs the error as
     * well. The mention notice at the end is sent right away, without waiting for those callbacks.
     */
    private void handleMessageFlow(final AVObject myComment, final String myContent) {

        // An empty parent_id uses the article-only overload; a reply also passes the parent
        // comment, the replied user and the parent text.
        if (TextUtils.isEmpty(parent_id)) {
            //用户的消息流
            UserOperation.commentArticleToMessage(myComment.getObjectId(), "CircleComment", articleID, "CircleArticle",
                    myContent, authorId, title, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            T.sSuccess("评论成功");

                            Intent data = new Intent();
                            data.putExtra("id", myComment.getObjectId());
                            setResult(RESULT_OK, data);

                            mProgressDialog.dismiss();
                            EditCommentActivity.this.finish();
                        }

                        @Override
                        public void onFailed(String error) {
                            T.sSuccess("评论成功");

                            Intent data = new Intent();
                            data.putExtra("id", myComment.getObjectId());
                            setResult(RESULT_OK, data);

                            finish();
                            mProgressDialog.dismiss();
                            T.l(error);
                        }
                    });
        } else {
            UserOperation.commentArticleToMessage(myComment.getObjectId(), "CircleComment", articleID, "CircleArticle",
                    myContent, authorId, title, parent_id, "CircleArticle", parentUserId, parent_content, new UserOperation.OnHandle() {
                        @Override
                        public void onSuccess() {
                            T.sSuccess("评论成功");
                            Intent data = new Intent();
                            data.putExtra("id", myComment.getObjectId());
                            setResult(RESULT_OK, data);

                            mProgressDialog.dismiss();
                            EditCommentActivity.this.finish();
                        }

                        @Override
                        public void onFailed(String error) {
                            T.sSuccess("评论成功");

                            Intent data = new Intent();
                            data.putExtra("id", myComment.getObjectId());
                            setResult(RESULT_OK, data);

                            finish();
                            mProgressDialog.dismiss();
                            T.l(error);
                        }
                    });
        }

        //@用户消息流

        UserOperation.mentionUserInArticleComment(mRicheditor.getMentionIdList(), myContent, myComment.getObjectId(), articleID, title);
    }


    /**
     * Parses the HTML with Jsoup and returns the src of every img in document order; "<p><img
     * src=\"x\" /></p>" gives ["x"], and HTML without images gives an empty list.
     */
    public List<String> handleImageList(String htmltext) {
        List<String> imgs = new ArrayList<>();

        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            imgs.add(element.attr("src"));
        }


        return imgs;
    }

    /**
     * Whether the keyboard is taken to be showing. The toggle methods and onKeyBoardStateChange
     * write it, and the face, image and blank-area handlers read it.
     */
    private boolean mShowSoftInput = false;

    //展示软键盘，隐藏表情菜单
    private void showSoftInputAndDismissMenu() {

        T.l("showSoftInputAndDismissMenu");

        // ADJUST_PAN keeps the window from resizing while the keyboard rises. The panel becomes
        // INVISIBLE rather than GONE, so it holds its space until onKeyBoardStateChange collapses
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEmotionContainer.setVisibility(View.INVISIBLE);
        mRicheditor.showInputMethod();

        // Set here rather than waiting for the keyboard callback, so a quick second tap sees the
        // new state.
        mShowSoftInput = true;

    }

    //展示表情菜单，隐藏软键盘
    public void dismissSoftInputAndShowEmotion() {

        T.l("dismissSoftInputAndShowEmotion");
        // The panel is made VISIBLE before the keyboard is hidden, so its space is filled while
        // the keyboard goes down.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mEmotionContainer.setVisibility(View.VISIBLE);
        mEmotionContainer.showEmotion();

        if (mImm != null) {
            mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);
        }

        // Height is applied again in case a keyboard height was cached after onCreate.
        setMoreMenuHeight();
        mShowSoftInput = false;

    }


    /**
     * Same order as dismissSoftInputAndShowEmotion, but the panel opens on the picture page.
     */
    public void dismissSoftInputAndShowGallerySelect() {

        T.l("dismissSoftInputAndShowGallerySelect");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mEmotionContainer.setVisibility(View.VISIBLE);
        mEmotionContainer.showPicSelect();
        if (mImm != null) {
            mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);
        }

        setMoreMenuHeight();
        mShowSoftInput = false;
    }

    /**
     * 设置表情布局的高度，使之与键盘持平
     */
    public void setMoreMenuHeight() {

        // The cached height is used directly as a pixel layout height. Zero or a negative value
        // leaves both views as the layout file sizes them.
        int softKeyboardHeight = SharePreferenceManager.getCachedKeyboardHeight();

        if (softKeyboardHeight > 0) {
            mEmotionContainer.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, softKeyboardHeight));

            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            // The spacer is 30 dp taller than the keyboard: at density 3 and a keyboard height of
            // 800, that gives 90 + 800 = 890 pixels.
            layoutParams.height = DpUtils.Dp2Px(EditCommentActivity.this, 30) + softKeyboardHeight;
            mView.setLayoutParams(layoutParams);

        }
    }
}
