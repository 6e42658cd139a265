/*
 * Lets the user crop an image whose Uri arrives as the intent's data and hands the cropped image's
 * Uri back to the caller as the activity result. onCreate passes that Uri to the CropImageLayout;
 * the right title button saves the crop and, on success, returns RESULT_OK with the saved Uri
 * before finishing. The left button finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.dratara.pracg.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ruily.crop.CropImageLayout;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

public class PickAvatarActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_leftbtn)
    TextView mTvLeftbtn;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_rightbtn)
    TextView mTvRightbtn;

    @BindView(R.id.croplayout)
    CropImageLayout mCroplayout;
    @BindView(R.id.activity_pick_avatar)
    LinearLayout mActivityPickAvatar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_avatar);
        ButterKnife.bind(this);

        Intent intent= getIntent();
        T.l("no crop uri = "+intent.getData());
        mCroplayout.setImageUri(intent.getData());
        init();
    }


    private void init() {
        StatusbarUtils.from(this)
                .setLightStatusBar(true)
                .process();

        mTvTitle.setText("编辑个人资料");
        // The back icon is hidden; the left text button acts as cancel instead.
        mIvBack.setVisibility(View.GONE);
        mTvLeftbtn.setText("取消");
        mTvRightbtn.setText("选取");

    }


    /**
     * Both ids route to this method; any other id is ignored by the switch.
     */
    @OnClick({R.id.tv_rightbtn, R.id.tv_leftbtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rightbtn:
                saveCrop();
                break;
            case R.id.tv_leftbtn:
                finish();
                break;
        }
    }


    private void saveCrop(){
        // Saving runs through the crop layout, which reports back via this listener.
        mCroplayout.saveOutput(new CropImageLayout.CropListener() {
            @Override
            public void onSuccess(Uri saveUri) {
                Intent data = new Intent();
                data.setData(saveUri);
                // The result must be set before finish so the caller receives the saved Uri.
                setResult(Activity.RESULT_OK,data);
                finish();
            }

            @Override
            public void onError() {

            }
        });
    }
}
