/*
 * Shows the user agreement screen: it inflates the layout, binds views and the back-button
 * handler, and switches the status bar to light mode, and the back button closes the screen.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;

/**
 * 用户协议
 */
public class UserProtocolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        // Must come after setContentView so ButterKnife can find iv_back and wire onClick to it.
        ButterKnife.bind(this);
        StatusbarUtils.from(this).setLightStatusBar(true).process();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
