/*
 * Hosts the screen for writing and publishing a topic, which has a headline, a rich body of text,
 * stickers, local images, @mentions and album links, plus a set of selectable tags. Publishing
 * runs as a chain. handleElement checks the input, and uploadImage uploads each picked image on an
 * IO thread, with progress sent through progressHandler. convertToHtml then turns the editor
 * blocks into HTML. publishTopic saves the article and follows it with a follower status, tag link
 * objects and mention notices. The bottom panel and the soft keyboard take turns on screen:
 * mShowSoftInput and the panel's visibility decide each switch, and onKeyBoardStateChange keeps
 * both up to date.
 */
package com.dratara.pracg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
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
import com.dratara.pracg.views.FlowLayout;
import com.dratara.pracg.views.MentionEditText;
import com.dratara.pracg.views.RichMutilLayoutEditor.RichTextEditor;
import com.dratara.pracg.views.sticker.PublishTopicBottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicEditActivity extends AppCompatActivity implements DetectInputMethodView.OnKeyBoardChangeListener {

    /**
     * Request code handed to PicSelector.openSelector; it is not checked in onActivityResult.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    /**
     * MENTION_REQUEST and GALLERY_REQUEST are the two codes onActivityResult tells apart, so they
     * must stay distinct.
     */
    private static final int MENTION_REQUEST = 1638;

    private static final int GALLERY_REQUEST = 1639;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.et_headline)
    EditText mEtHeadline;
    @BindView(R.id.richeditor)
    RichTextEditor mRicheditor;
    @BindView(R.id.emotion_container)
    PublishTopicBottomView mEmotionContainer;
    @BindView(R.id.baselayout)
    DetectInputMethodView mBaselayout;
    @BindView(R.id.iv_gallery)
    ImageView mIvGallery;
    @BindView(R.id.iv_open_face)
    ImageView mIvOpenFace;
    @BindView(R.id.iv_open_image)
    ImageView mIvOpenImage;
    @BindView(R.id.tv_add_label)
    TextView mTvAddLabel;
    @BindView(R.id.flow_layout_publish)
    FlowLayout mFlowLayoutPublish;
    @BindView(R.id.tv_upload)
    TextView mTvUpload;
    @BindView(R.id.tv_publish)
    TextView mTvPublish;
    @BindView(R.id.ll_upload)
    LinearLayout mLlUpload;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view)
    View mView;
    @BindView(R.id.ll_bg)
    LinearLayout mLlBg;
    /**
     * Display order of the tag chips; each string must also appear as a case in the switch in
     * publishTopic, or that tag gets no object id.
     */
    private String tags[] = new String[]{"漫画","动画","游戏","闲聊","资源","新闻","音乐","轻小说","影视","宅萌幻想社"};
    /**
     * Texts of the chips currently shown as selected, filled in setTags and by chip clicks, and
     * read when publishing to create one link per entry.
     */
    private List<String> selectTags;

    InputMethodManager mImm;
    /**
     * True while the soft keyboard is believed to be up; set by the switch methods and by
     * onKeyBoardStateChange, and read by the panel buttons to decide which way to switch.
     */
    private boolean mShowSoftInput = false;

    private ProgressDialog mProgressDialog;
    /**
     * Number of editor blocks that carry a local image path, counted before any upload starts,
     * used as the denominator in the progress text.
     */
    private int needToUploadCount = 0;
    /**
     * Index of the image currently being uploaded, 1-based, so it runs one ahead of the number of
     * finished uploads.
     */
    private int completeUploadCount = 0;
    /**
     * Blocks coming back from the upload pipeline, in editor order; convertToHtml walks it once it
     * holds every block.
     */
    private List<RichTextEditor.EditData> uploadedList;
    /**
     * Set when the editor reports a mention trigger character, so the user picked in
     * AtUserSuggestionActivity is inserted into that same field.
     */
    private MentionEditText mMentionEditText;
    private String articleId;
    private String title;
    private String tagName;

    /**
     * Opens the editor with tagName as an extra; setTags preselects the chip whose text equals it,
     * and a null or unknown name preselects none.
     */
    public static void start(Activity mContext,String tagName) {
        Intent intent = new Intent(mContext,TopicEditActivity.class);
        intent.putExtra("tagName",tagName);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_edit);
        ButterKnife.bind(this);
        // selectTags must exist before setTags runs, because setTags adds the preselected tag to
        // it.
        selectTags = new ArrayList<String>();
        tagName = getIntent().getStringExtra("tagName");
        setTags();
        initWidget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    /**
     * Created during activity construction on the main thread, so its messages run there; this
     * lets the IO upload thread update the dialog. what 1 shows "image arg1 of needToUploadCount",
     * and any other what shows the publishing message.
     */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive before uploadImage creates the dialog only if sent from
            // elsewhere; the null check skips them then.
            if( mProgressDialog != null){
                if(msg.what == 1){
                    mProgressDialog.setMessage("正在上传第"+ msg.arg1 +"/"+ needToUploadCount +"张");
                }
                else{
                    mProgressDialog.setMessage("正在发布话题~");
                }
            }
        }
    };

    //设置标签
    private int tagCount = 0;
    /**
     * Inflates one chip per entry of tags into the flow layout. A chip whose text equals tagName
     * starts red and selected; the others keep the layout's default look.
     */
    private void setTags(){
        for (int i = 0;i<tags.length;i++){
            View view = View.inflate(TopicEditActivity.this, R.layout.item_flow_layout, null);
            final TextView tv = (TextView) view.findViewById(R.id.tv_item_publish);
            tv.setText(tags[i]);
            if(tags[i].equals(tagName)){
                tv.setTextColor(Color.parseColor("#f85c5c"));
                tv.setBackgroundResource(R.drawable.red_wireframe);
                selectTags.add(tags[i]);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tempTv = (TextView) v;

                    int currentTextColor = tempTv.getCurrentTextColor();
                    // The current text color is the selection state: exactly #6ec8ff means
                    // unselected, so the click selects. Any other color, including the red of a
                    // preselected chip, counts as selected, so the click deselects and removes the
                    // text from selectTags.
                    if(Color.parseColor("#6ec8ff")==currentTextColor) {
                        tempTv.setTextColor(Color.parseColor("#f85c5c"));
                        tempTv.setBackgroundResource(R.drawable.red_wireframe);
                        selectTags.add(tempTv.getText().toString());

                    } else {
                        tempTv.setTextColor(Color.parseColor("#6ec8ff"));
                        tempTv.setBackgroundResource(R.drawable.blue_wireframe);
                        selectTags.remove(tempTv.getText().toString());
                    }
                }
            });
            mFlowLayoutPublish.addView(view);
        }

    }
    /**
     * Sets up the picture selector, the blank-area tap, keyboard and mention listeners, the panel
     * height and the bottom panel callbacks; onCreate calls it once after binding the views.
     */
    private void initWidget(){
        // 初始化配置
        ImageLoader picassoImageLoader = new PicassoImageLoader();
        LoadConfig loadConfig = new LoadConfig.Builder(this)
                .setImageLoader(picassoImageLoader)
                .setMaxMutiSelectCount(9).build();
        // PicSelector must be configured before openImageSelector calls openSelector; the config
        // allows at most 9 pictures per pick.
        PicSelector.init(loadConfig);


        //点击空白位置 切换到正文输入
        findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            // Tapping the blank area below the body takes focus off the headline and raises the
            // keyboard on the rich editor.
            @Override
            public void onClick(View view) {
                T.l("onclick");
                mEtHeadline.clearFocus();
                mRicheditor.showInputMethod();
            }
        });

        mBaselayout.setOnKbdStateListener(this);
        // Each time the user types the mention character, the field is remembered and the user
        // picker opens; the result comes back in onActivityResult.
        mRicheditor.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput(final MentionEditText editText) {
                mMentionEditText = editText;

                startActivityForResult(new Intent(TopicEditActivity.this,AtUserSuggestionActivity.class),MENTION_REQUEST);
                overridePendingTransition(R.anim.push_left_in, R.anim.scale);

            }
        });

        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        setMoreMenuHeight();
        mEmotionContainer.setListener(new PublishTopicBottomView.ItemSelectListener() {
            @Override
            public void onEmojiSelected(String key) {
            }

            @Override
            public void onStickerSelected(String categoryName, String stickerName) {
                // The sticker file name loses its extension before insertion, so "smile.png" is
                // inserted as "smile".
                mRicheditor.insertSticker(stickerName.replace(".png",""));
            }

            @Override
            public void onShareGallerySelect() {
                // The album the user picks comes back as GALLERY_REQUEST and is inserted as a link
                // block.
                startActivityForResult(new Intent(TopicEditActivity.this,MentionMyGalleryActivity.class), GALLERY_REQUEST);

            }

            @Override
            public void onLocalPicSelect() {
                openImageSelector();

            }
        });





    }

    /**
     * Sizes the bottom panel to the last cached keyboard height, so swapping keyboard and panel
     * does not move the content. mView gets 30dp more than that height. With nothing cached (0 or
     * less) both views keep their current size.
     */
    public void setMoreMenuHeight() {
        int softKeyboardHeight = SharePreferenceManager.getCachedKeyboardHeight();
        if (softKeyboardHeight > 0) {
            mEmotionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, softKeyboardHeight));
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            lp.height = DpUtils.Dp2Px(this,30)+softKeyboardHeight;
            mView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A mention result is used only if a field was recorded; the picked id and name are
        // inserted there and the keyboard is raised again to continue typing.
        if (requestCode == MENTION_REQUEST  && resultCode == Activity.RESULT_OK && mMentionEditText != null) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            mMentionEditText.mentionUser(id, name);
            mRicheditor.showInputMethod();
        }
        // An album pick is inserted into the editor as a gallery block; a cancelled pick (not
        // RESULT_OK) is ignored.
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            mRicheditor.mentionGallery(id,name);

        }

    }

    /**
     * ButterKnife routes clicks from the five bound ids here; the gallery icon id is listed but
     * has no case, so its clicks do nothing.
     */
    @OnClick({R.id.iv_back, R.id.iv_open_image, R.id.iv_open_face, R.id.tv_publish, R.id.iv_gallery})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_publish:
               handleElement();
                break;
            case R.id.iv_open_face:
                // Emotion button: with the keyboard up, it swaps to the emotion page. With the
                // panel gone, it only makes the panel visible. On the emotion page it brings the
                // keyboard back, and from the picture page it switches to emotions.
                if(mShowSoftInput){
                    dismissSoftInputAndShowEmotion();
                } else {
                    if (mEmotionContainer.getVisibility() == View.GONE) {
                        mEmotionContainer.setVisibility(View.VISIBLE);
                    } else {
                        if(mEmotionContainer.isEmotion()){
                            showSoftInputAndDismissMenu();
                        } else {
                            mEmotionContainer.showEmotion();
                        }
                    }
                }

                break;
            // The image button mirrors the emotion button: from the emotion page it switches to
            // the picture page, and on the picture page it brings the keyboard back.
            case R.id.iv_open_image:
                if(mShowSoftInput){
                    dismissSoftInputAndShowGallerySelect();
                } else {
                    if (mEmotionContainer.getVisibility() == View.GONE) {
                        mEmotionContainer.setVisibility(View.VISIBLE);
                    } else {
                        if(mEmotionContainer.isEmotion()) {
                            mEmotionContainer.showPicSelect();
                        } else {
                            showSoftInputAndDismissMenu();
                        }
                    }
                }

                break;
        }



    }

    /**
     * ADJUST_PAN is set first so the window is not resized while the keyboard comes up. The panel
     * is made INVISIBLE rather than GONE, so its space stays reserved until onKeyBoardStateChange
     * removes it.
     */
    private void showSoftInputAndDismissMenu() {
        T.l("showSoftInputAndDismissMenu");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEmotionContainer.setVisibility(View.INVISIBLE);
        mRicheditor.showInputMethod();
        mShowSoftInput = true;
    }

    /**
     * Shows the panel on its emotion page before hiding the keyboard, so the panel fills the space
     * the keyboard leaves, and reapplies the cached height in case it changed since the last call.
     */
    public void dismissSoftInputAndShowEmotion() {
        T.l("dismissSoftInputAndShowEmotion");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEmotionContainer.setVisibility(View.VISIBLE);
        mEmotionContainer.showEmotion();
        if(mImm != null){
            mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);
        }
        setMoreMenuHeight();
        mShowSoftInput = false;
    }

    /**
     * Same sequence as dismissSoftInputAndShowEmotion, but the panel opens on its picture
     * selection page.
     */
    public void dismissSoftInputAndShowGallerySelect() {
        T.l("dismissSoftInputAndShowGallerySelect");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEmotionContainer.setVisibility(View.VISIBLE);
        mEmotionContainer.showPicSelect();
        if(mImm != null){
            mImm.hideSoftInputFromWindow(mRicheditor.getWindowToken(), 0);
        }
        setMoreMenuHeight();
        mShowSoftInput = false;
    }
    /**
     * Checks input before publishing: an empty headline stops it, and so does a body in which no
     * block has an image URL or text. Otherwise the full block list goes to uploadImage.
     */
    private void handleElement(){
        if(T.e(mEtHeadline.getText().toString())){
            T.s("标题不能为空");
            return;
        }
        List<RichTextEditor.EditData> datas = mRicheditor.buildEditData();
        boolean nodata = true;
        for (RichTextEditor.EditData data :
                datas) {
            // One block with either a non-empty image URL or non-empty text is enough to count as
            // content.
            if(!T.e(data.getImageUrl()) || !T.e(data.getInputStr())){
                nodata = false;
                break;
            }

        }
        if(nodata){
            T.s("内容不能为空");
            return;
        }
        uploadImage(mRicheditor.buildEditData());
    }
    /**
     * Uploads each block with a local image path, then hands the full list, with URLs filled in,
     * to convertToHtml. Example with 3 images: the dialog opens at "1/3"; after each save the
     * index becomes 2, 3 and then 4, so "2/3" and "3/3" are sent and 4 is not, since 4 > 3.
     */
    private void uploadImage(List<RichTextEditor.EditData> editList) {
        // Every block, image or not, comes back through the subscriber, so the total block count
        // is what marks the end.
        final int requestCount = editList.size();
        uploadedList = new ArrayList<>();
        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled; only publishTopic dismisses it, on success or on a
        // failed save.
        mProgressDialog.setCancelable(false);
        needToUploadCount = 0;
        for (RichTextEditor.EditData editData:
                editList) {
            if(editData.imagePath != null){
                needToUploadCount++;
            }
        }
        completeUploadCount = 1;
        mProgressDialog.setMessage("正在上传第"+ completeUploadCount +"/"+ needToUploadCount +"张");
        mProgressDialog.show();

        // Observable.from emits blocks in editor order. map runs on one IO thread, so each
        // blocking save finishes before the next block starts, and the subscriber receives blocks
        // in the same order on the main thread.
        Observable.from(editList)
                .map(new Func1<RichTextEditor.EditData, RichTextEditor.EditData>() {
                    @Override
                    public RichTextEditor.EditData call(RichTextEditor.EditData editData) {
                        if(editData.imagePath != null){
                            File file = new File(editData.imagePath);
                            // The bytes come from the block's in-memory bitmap, while the path
                            // only supplies the file name.
                            AVFile avFile = new AVFile(file.getName(), ImageUtils.Bitmap2Bytes(editData.bitmap));
                            try{
                                avFile.save();
                                editData.setImageUrl(avFile.getUrl());
                                completeUploadCount++;
                                // The bound stops a message once the last image is done, when the
                                // index has passed the total.
                                if(completeUploadCount <= needToUploadCount){
                                    progressHandler.obtainMessage(1, completeUploadCount, 0).sendToTarget();
                                }
                            } catch (AVException e){
                                // A failed save leaves the block without a URL but still passes it
                                // on, so the count still reaches requestCount and convertToHtml
                                // drops that image.
                                T.s("上传失败");
                                T.l(e.getMessage());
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
                        T.l("上传成功");
                        uploadedList.add(editData);
                        // Equality with the input size means every block has passed the pipeline;
                        // the dialog then switches to the publishing message and HTML is built.
                        if(uploadedList.size() == requestCount){
                            progressHandler.sendEmptyMessage(0);
                            convertToHtml();
                        }
                    }
                });
    }

    /**
     * Joins every block into one HTML string in upload order. Text becomes escaped paragraphs. An
     * image with a URL becomes a paragraph holding an escaped img tag. An album becomes a
     * paragraph link built from the gallery id and name. The result goes straight to publishTopic.
     */
    private void convertToHtml(){
        String html = "";
        for (RichTextEditor.EditData itemData :
                uploadedList) {
            if (itemData.dataType == RichTextEditor.DataType.Text) {
                // Escape first, then turn newlines into paragraph breaks, so the inserted tags are
                // not escaped themselves: "a<b\nc" becomes "<p>a&lt;b</p><p>c</p>".
                String s = TextUtils.htmlEncode(itemData.inputStr).replaceAll("\n", "</p><p>");
                s = "<p>" + s + "</p>";
                html += s;
            }
            else if(itemData.dataType == RichTextEditor.DataType.Image){
                // Image blocks whose upload failed have no URL and are left out of the HTML
                // entirely.
                if(!TextUtils.isEmpty(itemData.imageUrl)) {
                    String s = "<p><img src=\"" + TextUtils.htmlEncode(itemData.imageUrl) + "\" /></p>";
                    html += s;
                }

            } else if(itemData.dataType == RichTextEditor.DataType.Gallery){
                // Both id and name go through String.valueOf before encoding, so a null value is
                // written as the text "null" rather than throwing.
                String s = "<p><a href=\"http://www.topics.example/web/AlbumTwo.aspx?id=" + TextUtils.htmlEncode(String.valueOf(itemData.galleryId)) + "\">" + TextUtils.htmlEncode(String.valueOf(itemData.galleryName)) + "</a></p>";
                html += s;
            }


        }
        publishTopic(html);

    }
    /**
     * Parses the HTML with Jsoup and returns the src of each img element in document order. Jsoup
     * decodes entities in attributes, so a URL escaped in convertToHtml comes back in its plain
     * form.
     */
    public List<String> handleImageList(String htmltext) {
        List<String> imgs = new ArrayList<String>();
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            imgs.add(element.attr("src"));
        }

        return imgs;
    }
    /**
     * Saves the article, then in nested callbacks: sends a follower status, whose result is not
     * checked, and links the article to a fixed tag. If that link succeeds, it adds one link per
     * selected tag, notifies mentioned users and closes the screen. The current user must be
     * logged in, since getCurrentUser is used without a check.
     */
    private void publishTopic(String html){
        // Reset before each publish, because every per-tag callback increments it and the final
        // step runs when it equals the number of selected tags.
        tagCount = 0;
        title = mEtHeadline.getText().toString();

        final AVObject object = new AVObject("CircleArticle");// 初始化一个AVObject
        object.put("author", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
        // The article's image list is taken from the HTML itself, so it holds only the images that
        // uploaded successfully.
        List<String> imgs = handleImageList(html);
        object.put("image",imgs);

        object.put("status", "正常");
        object.put("content",html);
        object.put("title",title);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // If the article save fails, the dialog closes and the screen stays open with the
                // draft, so the user can publish again.
                if (e == null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("object", "CircleArticle");
                    articleId = object.getObjectId();
                    map.put("target",articleId);
                    map.put("message", "发表了话题");
                    map.put("type","create");
                    // Status data names the new article by object class and id, so followers
                    // receive a "create" event that points to it.
                    AVStatus avStatus = new AVStatus();
                    avStatus.setData(map);
                    AVStatus.sendStatusToFollowersInBackgroud(avStatus, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                        }
                    });
                    // This first link always uses the same fixed Tag id, whatever the user
                    // selected, and the per-tag links are made only after it succeeds.
                    AVObject tRCircleArticle = new AVObject("TRCircleArticle");
                    tRCircleArticle.put("tag", AVObject.createWithoutData("Tag", "58620c4461ff4b0068abe460"));
                    tRCircleArticle.put("target",AVObject.createWithoutData("CircleArticle", articleId));
                    tRCircleArticle.put("user",AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
                    tRCircleArticle.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null){
                                String tagObjId = null;
                                // With no tag selected, publishing ends here without any further
                                // link requests, after the @mentioned users are told.
                                if(selectTags.size() == 0){
                                    UserOperation.mentionUserInArticle(mRicheditor.getMentionIdList(), articleId, title);
                                    mProgressDialog.dismiss();
                                    T.s("文章发表成功");
                                    finish();
                                } else {
                                    // Each selected tag text maps to a Tag object id through the
                                    // switch, and one link object is saved per tag. The saves run
                                    // in parallel, and their callbacks can complete in any order.
                                    for (String selectTag : selectTags) {
                                        switch (selectTag){
                                            case "漫画" : tagObjId= "57c81821a633bd002a9b1713";break;
                                            case "动画" : tagObjId= "57de08aba0bb9f0027f4671b";break;
                                            case "游戏" : tagObjId= "57c81821a633bd002a9b1714";break;
                                            case "闲聊" : tagObjId= "58620c43128fe10069e868bb";break;
                                            case "资源" : tagObjId= "57c81821a633bd002a9b16d5";break;
                                            case "新闻" : tagObjId= "57c81821a633bd002a9b1718";break;
                                            case "音乐" : tagObjId= "57de08aaa0bb9f0027f466d6";break;
                                            case "轻小说" : tagObjId= "57de08b4a0bb9f0027f46b82";break;
                                            case "影视" : tagObjId= "58620c4661ff4b006ceea32b";break;
                                            case "宅萌幻想社" : tagObjId= "5865f79761ff4b005767fccf";break;
                                        }
                                        AVObject tRCircleArticle = new AVObject("TRCircleArticle");
                                        tRCircleArticle.put("tag", AVObject.createWithoutData("Tag", tagObjId));
                                        tRCircleArticle.put("target",AVObject.createWithoutData("CircleArticle", articleId));
                                        tRCircleArticle.put("user",AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
                                        tRCircleArticle.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                // The counter also grows on failure, so a failed
                                                // link does not stop the screen from closing; with 3
                                                // tags, the third callback to return does the final
                                                // step.
                                                tagCount++;
                                                if (e == null){
                                                    Log.e("标签关联结果","关联成功");
                                                }
                                                // Only the last returning callback notifies mentions
                                                // and finishes, so users are notified once per
                                                // publish.
                                                if(tagCount == selectTags.size()){
                                                    UserOperation.mentionUserInArticle(mRicheditor.getMentionIdList(), articleId, title);
                                                    mProgressDialog.dismiss();
                                                    T.sSuccess("文章发表成功");

                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                }

                            }else{
                                // If the fixed-tag link fails, no per-tag links or mention notices
                                // are made; the dialog closes and the screen stays open.
                                mProgressDialog.dismiss();
                                T.l(e.getMessage());
                                T.s("标签关联失败");
                            }
                        }
                    });
                } else {
                    mProgressDialog.dismiss();
                    T.s("文章发表失败");
                    T.l(e.getMessage());
                }

            }
        });

    }
    /**
     * Opens the picture selector set up in initWidget and inserts each chosen photo path into the
     * editor in the order returned; an empty result or a failure changes nothing.
     */
    private void openImageSelector(){
        PicSelector.openSelector(CODE_GALLERY_REQUEST, new OnPicSelectedResult() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PicInfo> resultList) {
                if (resultList != null && resultList.size() > 0) {
                    for (PicInfo picInfo : resultList) {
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
     * Called by DetectInputMethodView: -3 means the keyboard opened and -2 that it closed, which
     * keeps mShowSoftInput in step when the user opens or closes it directly.
     */
    @Override
    public void onKeyBoardStateChange(int state) {
        switch (state) {
            // 软键盘弹出
            case -3:
                mShowSoftInput = true;
                break;
            // 软键盘收起
            case -2:
                mShowSoftInput = false;
                break;
            // For -1, if the panel is only INVISIBLE (left by showSoftInputAndDismissMenu), or is
            // GONE with the keyboard down, the window goes back to ADJUST_RESIZE and the panel is
            // set GONE, giving its reserved space back to the content.
            case -1:
                if (mImm!=null && mImm.isActive()) {
                }
                if (mEmotionContainer.getVisibility() == View.INVISIBLE || !mShowSoftInput && mEmotionContainer.getVisibility() == View.GONE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mEmotionContainer.setVisibility(View.GONE);
                }
        }
    }
}
