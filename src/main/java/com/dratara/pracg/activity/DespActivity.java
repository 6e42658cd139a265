/*
 * Shows a description screen filled from string extras of the launching intent. The name, alias,
 * year, type and description each go into a text view after a fixed Chinese label, and the close
 * icon finishes the activity.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratara.pracg.R;
import com.dratara.pracg.utils.StatusbarUtils;

public class DespActivity extends AppCompatActivity {

    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_alias)
    TextView mTvAlias;
    @BindView(R.id.tv_status)
    TextView mTvStatus;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_tyoe)
    TextView mTvTyoe;
    @BindView(R.id.iv_close)
    ImageView mIvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desp);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Requests a light status bar before the text views are filled.
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        Intent starter = getIntent();
        // No start method here fills these keys, so the caller must put name, alias, time, type
        // and desp; an absent one makes the concatenation below show the word null.
        String name = starter.getStringExtra("name");

        String alias = starter.getStringExtra("alias");

        String time =starter.getStringExtra("time");

        String type = starter.getStringExtra("type");

        String desp = starter.getStringExtra("desp");

        mTvDesp.setText("介绍：" + desp);
        mTvName.setText("作品名：" + name);
        mTvAlias.setText("别名：" + alias);
        mTvTime.setText("年份："+ time);
        mTvTyoe.setText("类型："+ type);
    }

    /**
     * Tapping the close icon only ends this screen and returns to the caller.
     */
    @OnClick(R.id.iv_close)
    public void onClick() {
        finish();
    }
}
