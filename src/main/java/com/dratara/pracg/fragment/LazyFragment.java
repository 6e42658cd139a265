/*
 * Defers loading until the view exists and the fragment is visible to the user, whichever happens
 * last. onCreateView and setUserVisibleHint each call tryLazyLoad, which runs lazyLoad at most
 * once per view. onDestroyView clears both flags, so a recreated view loads again the next time it
 * is visible. Subclasses supply the layout id and find their views in initView. findViewById works
 * only after onCreateView.
 */
package com.dratara.pracg.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：视图建好并且对用户可见时才调用一次lazyLoad；视图重建后再次可见时重新加载
 */
public abstract class LazyFragment extends Fragment {

    public FragmentActivity mContext;
    private View mContentView;
    private boolean isPrepared;
    private boolean isLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mContentView = inflater.inflate(setContentView(), container, false);
        initView();
        // Set after initView, so lazyLoad can rely on the views found there.
        isPrepared = true;
        tryLazyLoad();
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView. isPrepared is then still false, so the load
        // waits for onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        isLoaded = false;
    }

    private void tryLazyLoad() {
        if (isPrepared && !isLoaded && getUserVisibleHint()) {
            // The flag is set before lazyLoad runs, so a visibility change during loading cannot
            // start a second load.
            isLoaded = true;
            lazyLoad();
        }
    }

    public View getContentView() {
        return mContentView;
    }

    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * @return 布局id
     */
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void lazyLoad();
}
