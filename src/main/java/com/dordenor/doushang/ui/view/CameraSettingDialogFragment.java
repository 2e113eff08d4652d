/*
 * Builds an alert dialog for camera settings from a custom layout. It shows the current saved
 * picture size and two checkboxes whose state is read from MyConfig and written back to it.
 */
package com.dordenor.doushang.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.MyConfig;

public class CameraSettingDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View root = getActivity().getLayoutInflater().inflate(
				R.layout.camera_setting_dialog_fragment, null);
		builder.setView(root);
		CheckBox quickShutterBox = (CheckBox) root
				.findViewById(R.id.quik_shutter);
		CheckBox fcseScanBox = (CheckBox) root.findViewById(R.id.save_origin);
		TextView show_size = (TextView) root.findViewById(R.id.show_size);
		// Shows the width and height joined by X after the label, for example 1920X1080.
		show_size.setText("当前保存尺寸:"
				+ MyConfig.getCameraPictureSizeWidth(getActivity()) + "X"
				+ MyConfig.getCameraPictureSizeHeight(getActivity()));
		// Checkboxes are set before their listeners are attached, so loading the stored state does
		// not write it back.
		quickShutterBox.setChecked(MyConfig.getCameraSettingQuickShutter(
				getActivity()));
		fcseScanBox.setChecked(MyConfig.getCameraSettingSaveOrigin(getActivity()));

		quickShutterBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The setting is stored as an int: 1 when checked and 0 when not.
						MyConfig.setCameraSettingQuickShutter(
								getActivity(), isChecked ? 1 : 0);
					}
				});
		fcseScanBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MyConfig.setCameraSettingSaveOrigin(
								getActivity(), isChecked ? 1 : 0);
					}
				});
		return builder.create();
	}
}
