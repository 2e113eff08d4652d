package com.ralvotia.daidaihuo.tabrecyclerview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that builds its view in initView and loads its data once, the first time it is
 * resumed, which in a pager with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT is when its tab is shown.
 */
public abstract class BaseLazyFragment extends Fragment {
    private boolean dataLoaded = false;

    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataLoaded = false;
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            initData();
        }
    }
}
