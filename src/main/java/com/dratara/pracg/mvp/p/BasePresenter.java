package com.dratara.pracg.mvp.p;

import java.lang.ref.WeakReference;

/**
 * 最基础的Presenter：持有view（弱引用）并提供检查view是否还在的方法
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
