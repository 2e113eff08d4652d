/*
 * Fragment whose only work is inflating the pay_external layout as its view.
 */
package com.dordenor.doushang.alipay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordenor.doushang.R;

/**
 * {@link Fragment} subclass.
 */
public class ExternalFragment extends Fragment {


    public ExternalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.pay_external, container, false);
        return rootView;
    }

}
