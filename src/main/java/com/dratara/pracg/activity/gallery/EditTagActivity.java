/*
 * Lets the user place, edit and delete caption tags on one comic album image, chosen by the "p"
 * extra index into ComicReadManager. The tags already stored come from EditTagPresenter through
 * setExistentTag and are marked as from the server. New tags come from TagAddDialog through
 * onTagGroupCreated, and edits come through the shared TagEditDialog. Saving sends only the
 * locally created tags to the presenter, which answers with onSaveSuccess (result OK, then finish)
 * or onSaveFailed. Server tags are deleted through the presenter and leave the view in
 * deleteSuccess, while local tags are removed directly.
 */
package com.dratara.pracg.activity.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.p.EditTagPresenter;
import com.dratara.pracg.mvp.v.EditTagView;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.List;

import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.OnTagCreateListener;
import dornevo.tagview.OnTagEditListener;
import dornevo.tagview.views.ITagView;
import dornevo.tagview.views.TagAddDialog;
import dornevo.tagview.views.TagEditDialog;
import dornevo.tagview.views.TagImageView;
import dornevo.tagview.views.TagViewGroup;

/**
 * The activity is its own click listener, tag-create listener, tag-edit listener and MVP view, so
 * the dialogs and the presenter call back into it directly.
 */
public class EditTagActivity extends MvpActivity<EditTagView, EditTagPresenter> implements View.OnClickListener, OnTagCreateListener, EditTagView, OnTagEditListener {

    private FrameLayout btn_save;
    @BindView(R.id.fl_back)
    FrameLayout mFlBack;
    @BindView(R.id.btn_add_tag)
    ImageButton mBtnAddTag;
    private TagImageView tagimageview;
    private String imgUrl;
    private int imgWidth;
    private int imgHeight;
    private TagEditDialog mEditDialog;
    private ComicReadManager mReadManager;
    private ComicAlbumEntity mAlbumEntity;
    private ProgressDialog mProgressDialog;
    //tag点击监听
    private TagImageView.OnTagClickListener mTagGroupClickListener = new TagImageView.OnTagClickListener() {
        // A local tag is removed from the view as soon as the user confirms. A server tag is
        // handed to the presenter and leaves the view only when deleteSuccess is called.
        @Override
        public void onCircleClick(final TagViewGroup tag, final TagGroupModel model, boolean isfromserver) {
            if (!isfromserver) {
                new AlertDialog.Builder(EditTagActivity.this)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tagimageview.removeTagGroup(tag);
                                dialog.dismiss();
                            }
                        })
                        .setTitle("字幕删除")
                        .setMessage("确定要删除该字幕吗？")
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(EditTagActivity.this)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.deleteTagFromServer(model, tag);
                                dialog.dismiss();
                            }
                        })
                        .setTitle("字幕删除")
                        .setMessage("该字幕删除后不可恢复，确定要删除吗？")
                        .create()
                        .show();
            }
        }

        // The model is loaded into the edit dialog only for a local tag, using index into the
        // view's current tag list. A server tag opens the dialog without a new model.
        @Override
        public void onTagClick(TagViewGroup tag, TagGroupModel model, ITagView view, int index, boolean isfromserver) {

            T.l("onclick index:" + index);
            if (!isfromserver) {
                mEditDialog.setTagGroupModel(tagimageview.getTagGroupModelList().get(index), index);
            }
            mEditDialog.show();
        }

        @Override
        public void onScroll(TagViewGroup tag, TagGroupModel model, float percentX, float percentY, boolean isfromserver) {

        }

        // A long press acts only on local tags. Server tags can be deleted only through the circle
        // click.
        @Override
        public void onLongPress(final TagViewGroup tag, TagGroupModel model, boolean isfromserver) {
            if (!isfromserver) {
                new AlertDialog.Builder(EditTagActivity.this)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tagimageview.removeTagGroup(tag);
                                dialog.dismiss();
                            }
                        })
                        .setTitle("删除标签")
                        .setMessage("你确定要删除该标签吗？")
                        .create()
                        .show();
            }
        }
    };

    private int curPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag);
        ButterKnife.bind(this);
        // One edit dialog is reused for every tag. It reports through onEditFinish and onCancel on
        // this activity.
        mEditDialog = new TagEditDialog(this, this);
        initView();
    }

    @Override
    protected EditTagPresenter createPresenter() {
        return new EditTagPresenter();
    }

    /**
     * Request code 123. The caller gets RESULT_OK only after a successful save.
     */
    public static void start(Activity context, int curPosition) {
        Intent intent = new Intent(context, EditTagActivity.class);
        intent.putExtra("p", curPosition);
        context.startActivityForResult(intent, 123);
    }

    private void initView() {
        mReadManager = ComicReadManager.getInstance();
        curPosition = getIntent().getIntExtra("p",0);
        btn_save = (FrameLayout) findViewById(R.id.fl_save);
        tagimageview = (TagImageView) findViewById(R.id.tagimageview);
        tagimageview.setEditMode(true);
        // Width and height come from the album entity and are passed to the view before the url.
        mAlbumEntity = mReadManager.getData(curPosition);
        imgWidth = mAlbumEntity.getWidth();
        imgHeight = mAlbumEntity.getHeight();
        imgUrl = mAlbumEntity.getImgurl();

        tagimageview.setImageviewSizeInRecyclerView(imgWidth, imgHeight);
        tagimageview.setImageUrl(imgUrl);

        mFlBack.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        mBtnAddTag.setOnClickListener(this);

        // The answer arrives in setExistentTag, or in deleteSuccess after a delete.
        mPresenter.loadExistentTag(mAlbumEntity.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_save:
                save();
                break;
            case R.id.fl_back:
                finish();
                break;
            case R.id.btn_add_tag:
                // A new dialog is made each time. A finished tag comes back through
                // onTagGroupCreated.
                TagAddDialog dialog = new TagAddDialog(this, this);
                dialog.show();
                break;
        }
    }

    /**
     * 保存所有标签
     * 通过mPresenter保存
     */
    private void save() {
        //获取当前所有的tag
        ArrayList<TagGroupModel> list = tagimageview.getTagGroupModelList();
        // With no tags, nothing is saved and no progress dialog is created. onSaveSuccess and
        // onSaveFailed rely on this dialog having been created here.
        if (list != null && list.size() > 0) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.show();
            mProgressDialog.setMessage("正在保存");
            for (int i = 0; i < list.size(); i++) {
                TagGroupModel tagGroupModel = list.get(i);
                // Server tags are already stored, so they are removed and only new tags are sent.
                // i-- keeps the index on the element that moved into the removed slot. If every
                // tag came from the server, the presenter is still called with an empty list.
                if (tagGroupModel.isFromServer()) {
                    list.remove(tagGroupModel);
                    i--;
                }
            }
            //保存到服务器
            mPresenter.save(list, mAlbumEntity.getId());
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onEditFinish(TagGroupModel model, int index) {
        // Redraws the tag at the index given by the dialog, which is the index set in onTagClick.
        tagimageview.invalidateTag(index);
    }

    /**
     * 创建完成
     */
    @Override
    public void onTagGroupCreated(TagGroupModel model) {
        // New tags are added with the same click listener as server tags. Their from-server flag
        // is left as the dialog set it.
        tagimageview.addTagGroup(model, mTagGroupClickListener);
    }

    @Override
    public void onSaveSuccess() {
        // The result is set before finish so the activity that called start can see RESULT_OK.
        setResult(RESULT_OK);
        mProgressDialog.dismiss();
        finish();
    }

    @Override
    public void onSaveFailed() {
        mProgressDialog.dismiss();
        T.s("保存失败");
    }

    @Override
    public void setExistentTag(List<AVObject> objects) {
        // Each stored row becomes a model with its percentage position, style flags, padding,
        // text, direction and size. It is marked as from the server and keeps its objectId, so
        // save skips it and the presenter can delete it.
        List<TagGroupModel> list = new ArrayList<TagGroupModel>();
        for (AVObject object : objects) {
            TagGroupModel model = new TagGroupModel();
            model.setPercentX((float) object.getDouble("precent_x"));
            model.setPercentY((float) object.getDouble("precent_y"));
            model.setUnderLine(object.getBoolean("underline"));
            model.setBold(object.getBoolean("bold"));
            model.setItalic(object.getBoolean("italic"));
            model.setPadding_l((float) object.getDouble("padding_left"));
            model.setPadding_r((float) object.getDouble("padding_right"));
            model.setPadding_t((float) object.getDouble("padding_top"));
            model.setPadding_b((float) object.getDouble("padding_bottom"));
            model.setMessage(object.getString("content"));
            model.setDirection(object.getInt("dir"));
            model.setTextSize(object.getDouble("textSize"));
            model.setFromServer(true);
            model.setObjectId(object.getObjectId());
            list.add(model);
        }
        tagimageview.addTagListFromServer(list, mTagGroupClickListener);
    }

    @Override
    public void deleteSuccess(TagViewGroup tag) {
        // Runs after the presenter's delete, so the server tag leaves the view only after it is
        // removed on the server.
        tagimageview.removeTagGroup(tag);
    }
}
