/*
 * Drives the settings screen: it shows the cache size, keeps the no-picture switch in step with
 * the stored setting, routes taps to other screens, and cleans the cache or logs out. init fills
 * the screen once after ButterKnife binding, and onClick dispatches by view id. Logout clears the
 * user's installation field and saves it in the background. It logs out locally and posts a
 * CollectEvent only after that save, while the chat client and the Sina Weibo SNS session are
 * closed straight away.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.sns.SNS;
import com.avos.sns.SNSType;
import com.dratara.pracg.Entity.event.CollectEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.utils.DataManager;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {
    @BindView(R.id.activity_settings)
    RelativeLayout mActivitySettings;
    @BindView(R.id.tv_tag)
    TextView mTvTag;
    @BindView(R.id.sw)
    SwitchCompat mSw;
    @BindView(R.id.tv_feedback)
    TextView mTvFeedback;
    @BindView(R.id.tv_checkUpdate)
    TextView mTvCheckUpdate;
    @BindView(R.id.tv_aboutus)
    TextView mTvAboutus;
    @BindView(R.id.tv_changepwd)
    TextView mTvChangepwd;
    @BindView(R.id.tv_logout)
    TextView mTvLogout;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_rate)
    TextView mTvRate;
    @BindView(R.id.btntest)
    Button mBtntest;
    @BindView(R.id.tv_cache)
    TextView mTvCache;
    @BindView(R.id.ll_cleancache)
    LinearLayout mLlCleancache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before init, which uses the bound views.
        ButterKnife.bind(this);

        init();

    }

    private void init() {
        StatusbarUtils.from(this).setLightStatusBar(true).process();

        // The test button opens BindSNSAccountActivity; it is wired here rather than through
        // onClick.
        mBtntest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this,BindSNSAccountActivity.class));
            }
        });


        mTvTitle.setText("设置");

        // getTotalCacheSize may throw; then the stack trace is printed and the label keeps its
        // layout text.
        try {
            mTvCache.setText(DataManager.getTotalCacheSize(App.getApp()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The switch is set before its listener is attached, so this initial setChecked does not
        // write the setting back.
        if (App.isNoPicMode()){
            mSw.setChecked(true);
        }else {
            mSw.setChecked(false);
        }
        mSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both the stored preference and the in-memory App flag are updated, so the stored
                // value and what App.isNoPicMode returns stay the same.
                SharePreferenceManager.setNoPicMode(isChecked);
                App.setNoPicMode(isChecked);
            }
        });

    }


    /**
     * ll_nopic, tv_rate and tv_aboutus are listed but have no case below, so taps on them do
     * nothing.
     */
    @OnClick({R.id.ll_nopic, R.id.iv_back, R.id.tv_rate, R.id.tv_changepwd, R.id.ll_cleancache, R.id.tv_feedback, R.id.tv_checkUpdate, R.id.tv_aboutus, R.id.tv_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.tv_changepwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.ll_cleancache:
                // The size is read again after clearing so the label shows what is left.
                DataManager.clearAllCache(App.getApp());
                T.sInfo("缓存已清理");
                try {
                    mTvCache.setText(DataManager.getTotalCacheSize(App.getApp()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_feedback:
                CircleArticleActivity2017.start(this,"58a4500b61ff4b0058b06b78",false);
                break;
            case R.id.tv_checkUpdate:
                startActivity(new Intent(this, VersionCheckAcativity.class));
                break;
        }
    }

    private void logout() {
        // Does nothing when no user is logged in.
        if (AVUser.getCurrentUser() != null) {
            final AVUser avUser = AVUser.getCurrentUser();
            // Clears installation on the user record; AVUser.logOut is called only inside the save
            // callback, so the save is made while this user is still current.
            avUser.put("installation", null);
            avUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // Runs whether or not the save failed, so a failed save still logs the user
                    // out locally; the CollectEvent is posted after the logout.
                    AVUser.logOut();
                    EventBus.getDefault().post(new CollectEvent());
                    T.sInfo("已退出登录 ");
                }
            });
            // These steps run right after the save starts, before its callback, so the chat client
            // closes and the SNS session ends before the local logout; the empty callback ignores
            // close errors.
            if (LCChatKit.getInstance().getClient()!=null){
                LCChatKit.getInstance().getClient().close(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {

                    }
                });
            }

            SNS.logout(this, SNSType.AVOSCloudSNSSinaWeibo);
        }
    }
}
