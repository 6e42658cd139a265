/*
 * Displays a figure's descriptive fields, passed in as intent string extras each shown behind a
 * label, and closes when the close icon is tapped.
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
import com.dratara.pracg.utils.T;

public class FigureDespActivity extends AppCompatActivity {
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_name)
    TextView  mTvName;
    @BindView(R.id.tv_alias)
    TextView  mTvAlias;
    @BindView(R.id.tv_jp)
    TextView  mTvJp;
    @BindView(R.id.tv_birthday)
    TextView  mTvBirthday;
    @BindView(R.id.tv_loc) TextView  mTvLoc;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.tv_cv)
    TextView mTvCv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desp_figure);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Sets a light status bar, then fills the text views from the name, alias, jp, bir, desp, loc
     * and cv extras. A missing labelled extra shows as its label followed by "null", because of
     * Java string concatenation. The jp line is set only when T.e(jp) returns false, and cv is
     * shown without a label.
     */
    private void init() {
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String alias = intent.getStringExtra("alias");
        String jp = intent.getStringExtra("jp");
        String bir = intent.getStringExtra("bir");
        String desp = intent.getStringExtra("desp");
        String loc = intent.getStringExtra("loc");
        mTvDesp.setText("介绍：" + desp);
        mTvName.setText("名称：" + name);
        mTvAlias.setText("别名：" + alias);
        if (!T.e(jp)) {
            mTvJp.setText("日文：" + jp);
        }
        mTvBirthday.setText("生日：" + bir);
        mTvLoc.setText("出生地：" + loc);
        mTvCv.setText(intent.getStringExtra("cv"));
    }

    /**
     * The close icon ends this screen and returns to the one that started it.
     */
    @OnClick(R.id.iv_close)
    public void onClick() {
        finish();
    }
}
