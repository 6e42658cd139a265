/*
 * Edits one album's settings: it shows the name and description and three switches, and saves each
 * switch change straight back to the CircleAlbumClass record with that id. init loads the record
 * and fills the views while mSettingSwitches is raised, so the change listeners ignore values set
 * by code. The activity subscribes to the default EventBus and, on AlbumInfoChangeEvent, refetches
 * the record to refresh the texts and the attribute switch; it posts that event itself after a
 * successful attribute save. Deleting keeps the record, closes its ACL, sets status to 0, posts
 * AlbumDeleteEvent and finishes. Registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.dratara.pracg.activity.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.Entity.event.AlbumDeleteEvent;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.AlbumInfoEditDialog;

import de.greenrobot.event.EventBus;

public class GalleyConfigActivity extends AppCompatActivity {
    @BindView(R.id.fl_back)
    FrameLayout mFlBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.rl_name)
    RelativeLayout mRlName;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.rl_desp)
    LinearLayout mRlDesp;
    @BindView(R.id.sw)
    SwitchCompat mSw;
    @BindView(R.id.sw_addtag)
    SwitchCompat mSw2;
    @BindView(R.id.sw_comment)
    SwitchCompat mSwComment;
    @BindView(R.id.btn_delete)
    AppCompatButton mBtnDelete;
    private String id;
    private String name;
    private String desp;
    /**
     * True only while code sets switch states; every listener returns early then, so a
     * programmatic setChecked never causes a save.
     */
    private boolean mSettingSwitches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galley_config);
        ButterKnife.bind(this);
        // onEvent below is the subscriber method, and it can fire as soon as this registration is
        // made.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        // The name is shown straight from the intent, while the description and switches wait for
        // the query below.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        mTvTitle.setText("编辑相册信息");

        mTvName.setText(name);

        // The record is looked up by objectId; on an error nothing is updated and the switches
        // keep their current state.
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleAlbumClass");
        avQuery.whereEqualTo("objectId", id);
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e == null) {
                    // An empty description is kept as "" in desp, so the description dialog
                    // receives an empty value and not the placeholder text shown on screen.
                    if(TextUtils.isEmpty(avObject.getString("description"))) {
                        desp = "";
                        mTvDesp.setText("这个人很懒，啥也没写");
                    } else {
                        desp = avObject.getString("description");
                        mTvDesp.setText(desp);
                    }

                    // Raised around all three setChecked calls so none of them triggers its save
                    // listener.
                    mSettingSwitches = true;
                    // Only a stored value of 1 turns a switch on; any other number leaves it off.
                    if (avObject.getInt("attribute")==1){
                        mSw.setChecked(true);
                    } else {
                        mSw.setChecked(false);
                    }

                    if (avObject.getInt("insert")==1){
                        mSw2.setChecked(true);
                    } else {
                        mSw2.setChecked(false);
                    }

                    if (avObject.getInt("comment")==1){
                        mSwComment.setChecked(true);
                    } else {
                        mSwComment.setChecked(false);
                    }
                    mSettingSwitches = false;
                }
            }
        });

        // These listeners are attached before the load callback runs. They skip changes made while
        // the loaded values are applied, so only user toggles are saved.
        mSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (mSettingSwitches) return;
                AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", id);
                // Checked stores attribute 1 with public read and write for the current user only;
                // unchecked stores 0 with read and write for the current user only.
                if (isChecked) {
                    avObject.put("attribute", 1);
                    AVACL avacl = new AVACL();
                    avacl.setPublicReadAccess(true);
                    avacl.setWriteAccess(AVUser.getCurrentUser(), true);
                    avObject.setACL(avacl);
                } else {
                    avObject.put("attribute", 0);
                    AVACL avacl = new AVACL();
                    avacl.setReadAccess(AVUser.getCurrentUser(), true);
                    avacl.setWriteAccess(AVUser.getCurrentUser(), true);
                    avObject.setACL(avacl);
                }
                // On success the posted event also reaches this activity's onEvent, which
                // refetches the record. On failure the switch is flipped back under the guard, so
                // the screen again shows the stored value without starting another save.
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null) {
                            EventBus.getDefault().post(new AlbumInfoChangeEvent(id));
                        } else {
                            T.s("保存失败");
                            mSettingSwitches = true;
                            mSw.setChecked(!isChecked);
                            mSettingSwitches = false;
                        }
                    }
                });
            }
        });

        mSw2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The insert and comment switches save the field alone, with no result handling
                // and no event posted.
                if (mSettingSwitches) return;
                AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", id);
                if(isChecked) {
                    avObject.put("insert", 1);
                } else {
                    avObject.put("insert", 0);
                }
                avObject.saveInBackground();
            }
        });

        mSwComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSettingSwitches) return;
                AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", id);
                if(isChecked) {
                    avObject.put("comment", 1);
                } else {
                    avObject.put("comment", 0);
                }
                avObject.saveInBackground();
            }
        });
    }


    /**
     * Called by the default EventBus for each AlbumInfoChangeEvent; the event's id is not
     * compared, so any such event refetches this album. Only the description, the name and the
     * attribute switch are refreshed, not the insert or comment switches.
     */
    public void onEvent(AlbumInfoChangeEvent event) {
        AVObject avObject = AVObject.createWithoutData("CircleAlbumClass",id);
        avObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e == null && avObject!=null){
                    if(TextUtils.isEmpty(avObject.getString("description"))) {
                        desp = "";
                        mTvDesp.setText("这个人很懒，啥也没写");
                    } else {
                        desp = avObject.getString("description");
                        mTvDesp.setText(desp);
                    }
                    // Keeps name in step with the server so the next name dialog receives the
                    // current value.
                    name = avObject.getString("name");
                    mTvName.setText(avObject.getString("name"));
                    mSettingSwitches = true;
                    if (avObject.getInt("attribute")==1){
                        mSw.setChecked(true);
                    } else {
                        mSw.setChecked(false);
                    }
                    mSettingSwitches = false;
                }
            }
        });
    }

    /**
     * ACTIVITY入口
     */
    public static void start(Activity context, String id, String name) {
        Intent intent = new Intent(context, GalleyConfigActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * One handler serves all four clickable views and branches on the clicked view's id.
     */
    @OnClick({R.id.fl_back, R.id.rl_name, R.id.rl_desp, R.id.btn_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.rl_name:
                // The dialog receives the album id and the current name; the description case
                // below passes desp, which is "" until the load finishes or when the description
                // is empty.
                AlbumInfoEditDialog dialog = new AlbumInfoEditDialog(this, AlbumInfoEditDialog.Type.AlbumName, id, name);
                dialog.show();
                break;
            case R.id.rl_desp:
                dialog = new AlbumInfoEditDialog(this, AlbumInfoEditDialog.Type.AlbumDesp, id, desp);
                dialog.show();
                break;
            case R.id.btn_delete:
                // A confirmation dialog comes first; the cancel button passes no listener and only
                // closes it.
                new AlertDialog.Builder(this).setMessage("确定要删除该相册？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AVObject object = AVObject.createWithoutData("CircleAlbumClass", id);
                                // The record is fetched first and the save runs only if that fetch
                                // succeeds; a failed fetch ends without any message.
                                object.fetchInBackground(new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject avObject, AVException e) {
                                        if (e == null && avObject != null) {
                                            // The new ACL denies public read and write, and
                                            // together with status 0 this marks the album deleted
                                            // while the record itself remains.
                                            AVACL acl = new AVACL();
                                            acl.setPublicReadAccess(false);
                                            acl.setPublicWriteAccess(false);
                                            avObject.setACL(acl);
                                            avObject.put("status", 0);
                                            avObject.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e == null) {
                                                        T.sSuccess("相册已删除");
                                                        // Other screens can react to AlbumDeleteEvent; the
                                                        // activity closes only on success, and on failure it
                                                        // stays open showing a short and a long message.
                                                        EventBus.getDefault().post(new AlbumDeleteEvent(id));
                                                        finish();
                                                    } else {
                                                        T.s("删除失败");
                                                        T.l(e.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }
}
