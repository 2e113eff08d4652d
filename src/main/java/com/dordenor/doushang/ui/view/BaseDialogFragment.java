/*
 * Base for dialog fragments that drop the dialog's title bar and inflate the subclass's layout
 * without attaching it to the container. The inflated root is handed to init, then returned as the
 * content view.
 */
package com.dordenor.doushang.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialogFragment extends DialogFragment {
	protected abstract void init(View parent);

	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View parent = inflater.inflate(getLayoutId(), container, false);
		init(parent);
		return parent;
	}
}
