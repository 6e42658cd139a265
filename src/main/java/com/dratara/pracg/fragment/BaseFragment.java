/*
 * Base fragment that stores the host activity in mContext, leaves building the view to subclasses,
 * and calls requestData each time the fragment is marked visible to the user.
 */
package com.dratara.pracg.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before createView so subclasses can inflate with it; it stays null until
        // onCreateView runs.
        mContext = getActivity();
        View view = createView();
        return view;
    }

    /**
     * 请求数据
     */
    protected void requestData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint may arrive before onCreateView, so requestData overrides cannot assume views
        // or mContext exist.
        if (isVisibleToUser) {
            requestData();
        }
    }

    public abstract View createView();
}
