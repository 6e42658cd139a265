/*
 * Lets the signed-in user edit avatar, birthday, gender and nickname on screen, and saves the
 * changed avatar, birthday and gender to the current AVUser. onCreate binds the views and sets up
 * the title bar, then initData loads the stored profile from the server. Edits are tracked by
 * three dirty flags. A new avatar goes through a gallery pick, then a crop in PickAvatarActivity,
 * then an AVFile upload on save, and the upload's URL is passed into updateUserinfo. A successful
 * save clears the flags and reloads the profile through initData.
 */
package com.dratara.pracg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.cache.LCIMProfileCache;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.ChangeUserNameDialog;
import com.dratara.pracg.views.DatePickerPopuWindow;
import com.dratara.pracg.views.GenderDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * edit user's avatar, username, birthday and gender
 */
public class UserEditActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult: one for the gallery pick, one for the crop result
     * returned by PickAvatarActivity.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CROP_REQUEST = 162;
    private static int output_X = 480;
    private static int output_Y = 480;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_leftbtn)
    TextView mTvLeftbtn;
    @BindView(R.id.tv_rightbtn)
    TextView mTvRightbtn;
    @BindView(R.id.iv_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.tv_gender)
    TextView mTvGender;
    @BindView(R.id.activity_user_edit)
    LinearLayout mActivityUserEdit;
    @BindView(R.id.rl_name)
    RelativeLayout mRlName;
    @BindView(R.id.rl_birthday)
    RelativeLayout mRlBirthday;
    @BindView(R.id.rl_gender)
    RelativeLayout mRlGender;
    /**
     * Uri of the cropped image from PickAvatarActivity; save() uploads from it when isNewAvatar is
     * set.
     */
    private Uri cropResultUri;
    public static final String AVATAR_DIR = "sdcard/avatar/";
    private String userIconAbsolutePath;
    private String userName = "user";
    private ProgressDialog mProgressDialog;
    /**
     * Local file behind cropResultUri, set by uploadUserIcon and deleted once the profile save
     * succeeds with a new avatar.
     */
    File file;

    /**
     * Dirty flags: updateUserinfo writes only the flagged fields and treats all-false as no
     * change. They are cleared only after a successful save, so a failed save can be retried with
     * the same edits.
     */
    private boolean isNewAvatar = false;
    private boolean isNewBirthday = false;
    private boolean isNewGender = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_edit);
        // Binding must come before init and initData, because both touch bound views.
        ButterKnife.bind(this);

        init();
        initData();
    }

    private void initData() {
        final AVUser avUser = AVUser.getCurrentUser();
        avUser.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    mTvNickname.setText(avObject.getString("username"));
                    mTvBirthday.setText(avObject.getString("birthday"));
                    mTvGender.setText(avObject.getString("sex"));
                    Picasso.with(UserEditActivity.this).load(avObject.getString("icon")).into(mIvAvatar);
                } else {
                    T.s("网络异常");
                }
            }
        });
        // This cache entry is built at once from the locally held user, not from the fetched
        // values, so it holds what the current user had before the fetch returns.
        LCChatKitUser user = new LCChatKitUser(avUser.getObjectId(), avUser.getUsername(), avUser.getString("icon"));
        LCIMProfileCache.getInstance().cacheUser(user);
    }

    private void init() {
        StatusbarUtils.from(this)
                .setLightStatusBar(true)
                .process();

        mIvBack.setVisibility(View.GONE);
        // Hides the back arrow and shows text buttons instead: the left one finishes the activity,
        // the right one calls save().
        mTvLeftbtn.setVisibility(View.VISIBLE);
        mTvLeftbtn.setText("取消");
        mTvRightbtn.setText("发布");
        mTvTitle.setText("编辑个人资料");
    }

    @OnClick({R.id.tv_rightbtn, R.id.rl_name, R.id.iv_avatar, R.id.tv_leftbtn, R.id.rl_gender, R.id.rl_birthday})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                openGallery();
                break;
            case R.id.tv_leftbtn:
                finish();
                break;
            case R.id.tv_rightbtn:
                save();
                break;
            case R.id.rl_name:
                // The name dialog only sets the nickname view's text; it sets none of the dirty
                // flags that updateUserinfo checks.
                ChangeUserNameDialog dialog = new ChangeUserNameDialog(this);
                dialog.setOnNameChangedListener(new ChangeUserNameDialog.OnNameChangedListener() {
                    @Override
                    public void onChagned(String name) {
                        mTvNickname.setText(name);
                    }
                });
                dialog.show();
                break;
            case R.id.rl_gender:
                showGenderPicker();
                break;
            case R.id.rl_birthday:
                showDatePicker();
                break;
        }
    }

    private void showGenderPicker() {
        GenderDialog dialog = new GenderDialog(this, new GenderDialog.OnGenderClickListner() {
            @Override
            public void onClick(String gender) {
                // The flag makes updateUserinfo read the gender view's text into "sex" on the next
                // save.
                isNewGender = true;
                mTvGender.setText(gender);
            }
        });
        dialog.show();
    }

    private void showDatePicker() {
        DatePickerPopuWindow picker = new DatePickerPopuWindow(this);
        Calendar calendar = Calendar.getInstance();
        // The picker starts at the current date minus 15 years.
        calendar.add(Calendar.YEAR, -15);
        picker.initBirthdayPicker(calendar.getTime());
        picker.showAtLocation(findViewById(R.id.activity_user_edit), Gravity.BOTTOM, 0, 0);
        picker.setDataChangeListener(new DatePickerPopuWindow.DataChangeListener() {
            @Override
            public void onDateChange(Date date) {
                // The date is shown as yyyy-MM-dd, with month and day zero-padded to two digits,
                // and that exact text is later saved under "birthday".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                mTvBirthday.setText(format.format(date));
                isNewBirthday = true;
            }
        });
    }

    private void save() {
        // With a new avatar, the upload runs first and its success callback calls updateUserinfo
        // with the file URL. Otherwise updateUserinfo gets null and "icon" is left untouched.
        if (isNewAvatar) {
            uploadUserIcon(cropResultUri);
        } else {
            updateUserinfo(null);
        }

    }

    private void openGallery() {
        // The dialog is built here but only shown by uploadUserIcon. isNewAvatar becomes true only
        // after a crop started from this pick, so the upload path always finds the dialog built.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle("正在上传");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");// mime type
        startActivityForResult(pickIntent, CODE_GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result is forwarded without checking resultCode. If data is null, the
        // NullPointerException from getData is caught and no crop starts.
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                try {
                    cropRawPhoto(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case CODE_CROP_REQUEST:
                // Only an OK crop marks the avatar as new; otherwise the previous avatar and flag
                // stay as they were.
                if (resultCode == RESULT_OK) {
                    cropResultUri = data.getData();
                    mIvAvatar.setImageURI(cropResultUri);
                    isNewAvatar = true;
                }
                break;
        }
    }

    private void uploadUserIcon(Uri uri) {
        // uri.getPath() is used directly as a filesystem path for the upload.
        file = new File(uri.getPath());

        try {
            mProgressDialog.show();
            mProgressDialog.setProgress(0);

            // withAbsoluteLocalPath can throw FileNotFoundException; the catch below dismisses the
            // dialog that was just shown.
            final AVFile avFile = AVFile.withAbsoluteLocalPath(file.getName(), file.getAbsolutePath());
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        T.sSuccess("上传成功");
                        // updateUserinfo sees isNewAvatar still true, so it reuses this progress
                        // dialog and dismisses it after the profile save.
                        updateUserinfo(avFile.getUrl());
                    } else {
                        T.l(e.getMessage());
                        mProgressDialog.dismiss();
                    }

                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    // The reported value is a percentage, which matches the dialog's max of 100.
                    mProgressDialog.setProgress(integer);
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
            T.l(e.getMessage());
        }
    }

    private void updateUserinfo(String icon_url) {
        // With no flag set, only an info message is shown: no request is sent and no dialog
        // appears.
        if (!(isNewAvatar || isNewBirthday || isNewGender)) {
            T.sInfo("没有任何更改~");
        } else {
            AVUser user = AVUser.getCurrentUser();
            if (icon_url != null) {
                user.put("icon", icon_url);
            }
            // On the upload path the progress dialog is already showing; otherwise a plain
            // "saving" dialog is created here so the callback has one to dismiss.
            if (!isNewAvatar) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("正在保存");
                mProgressDialog.show();
            }
            if (isNewBirthday) {
                user.put("birthday", mTvBirthday.getText().toString());
            }
            if (isNewGender) {
                user.put("sex", mTvGender.getText().toString());
            }

            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        if (isNewAvatar) {
                            // The local cropped file is removed only after the icon URL has been
                            // stored on the user.
                            file.delete();
                        }
                        mProgressDialog.setTitle("已保存~");
                        mProgressDialog.dismiss();
                        // Flags are reset before initData so the next save starts clean, and
                        // initData then reloads the server values into the views.
                        isNewAvatar = false;
                        isNewBirthday = false;
                        isNewGender = false;
                        initData();
                    } else {
                        // On failure the flags and the edited views are kept, so pressing save
                        // again resends the same changes.
                        T.l(e.getMessage());
                        mProgressDialog.dismiss();
                    }
                }
            });
        }

    }

    private void cropRawPhoto(Uri uri) {
        // The picked image Uri goes to PickAvatarActivity as intent data, and its result returns
        // under CODE_CROP_REQUEST.
        Intent intent = new Intent(this, PickAvatarActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, CODE_CROP_REQUEST);
    }
}
