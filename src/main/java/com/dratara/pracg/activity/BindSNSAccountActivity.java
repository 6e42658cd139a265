/*
 * Binds the QQ and WeChat labels and buttons, then loads the signed-in user's full "_User" record
 * in the background and passes it to validSNSaccount. If the fetch fails, nothing further happens.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

public class BindSNSAccountActivity extends AppCompatActivity {
    @BindView(R.id.tv_qq)
    TextView mTvQq;
    @BindView(R.id.btn_qq)
    Button mBtnQq;
    @BindView(R.id.tv_wechat)
    TextView mTvWechat;
    @BindView(R.id.btn_wechat)
    Button mBtnWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_snsaccount);
        ButterKnife.bind(this);

        initData();

    }

    private void initData() {
        // createWithoutData builds a reference holding only the current user's objectId.
        // fetchInBackground then fills in its fields, so it requires a signed-in user.
        AVObject testObject = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
        testObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    validSNSaccount(avObject);
                }
            }
        });
    }

    private void validSNSaccount(AVObject testObject) {
        T.l(testObject.toString());

    }
}
