/*
 * Base screen for an MVP pair. onCreate builds the presenter through createPresenter and attaches
 * this activity as its view; onDestroy detaches it before the activity is destroyed.
 */
package com.dornevo.picselector.mvp.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dornevo.picselector.mvp.presenter.BasePresenter;

/**
 * Creates its presenter and attaches itself as the view for the screen's lifetime.
 */
public abstract class BaseActivity<V, T extends BasePresenter<V>> extends AppCompatActivity {
    protected T mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The cast is unchecked, so a subclass must itself implement V; a wrong type shows only
        // when the presenter uses the view.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    protected abstract T createPresenter();
}
