package com.dornevo.picselector.mvp.presenter;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so a late result never keeps a finished screen alive.
 */
public abstract class BasePresenter<V> {
    private WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }
}
