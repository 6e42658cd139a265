/*
 * Base activity that makes its presenter through createPresenter, attaches itself as the view, and
 * detaches on destroy. Subclasses must implement V, because the cast is unchecked.
 */
package com.dratara.pracg.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratara.pracg.mvp.p.BasePresenter;

/**
 * MVP的Activity基类：创建Presenter并在onCreate/onDestroy时绑定、解绑view
 */
public abstract class MvpActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    protected P mPresenter;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        // The presenter is attached before super.onCreate runs, so mPresenter is ready for
        // anything called from the superclass's onCreate.
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
