/*
 * Hosts one wiki category fragment, chosen by the integer "state" extra, under a matching title.
 * start opens the activity with that extra. init maps 0 to CartoonFragment, 1 to
 * CaricatureFragment, 2 to VirtualFragment and 3 to RealityFragment, then adds the chosen fragment
 * into ll_container in a single transaction.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratara.pracg.R;
import com.dratara.pracg.fragment.MainFragment.CaricatureFragment;
import com.dratara.pracg.fragment.MainFragment.CartoonFragment;
import com.dratara.pracg.fragment.MainFragment.RealityFragment;
import com.dratara.pracg.fragment.MainFragment.VirtualFragment;

/**
 * 百科
 */
public class WikiActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    View mIvBack;
    @BindView(R.id.ll_container)
    LinearLayout mLlContainer;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Fragment chosen by init from the state extra and added once to ll_container.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // If the intent has no "state" extra, this defaults to 0, which gives the cartoon wiki.
        int state = getIntent().getIntExtra("state", 0);
        switch (state) {
            case 0:
                mFragment = new CartoonFragment();
                mTvTitle.setText("动画百科");
                break;
            case 1:
                mFragment = new CaricatureFragment();
                mTvTitle.setText("漫画百科");
                break;
            case 2:
                mFragment = new VirtualFragment();
                mTvTitle.setText("虚拟人物百科");
                break;
            case 3:
                mFragment = new RealityFragment();
                mTvTitle.setText("现实人物百科");
                break;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.ll_container, mFragment);
        transaction.commit();

    }


    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Builds the intent with the "state" extra that init switches on; callers pass a value from 0
     * to 3.
     */
    public static void start(Context context, int state) {
        Intent intent = new Intent(context, WikiActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }
}
