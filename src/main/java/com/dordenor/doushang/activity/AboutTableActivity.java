/*
 * Shows the permission table layout and wires its back button to finish, which returns to the
 * screen that opened it.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dordenor.doushang.R;

/** 权限说明表页面，从设置页打开。 */
public class AboutTableActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_table);
		findViewById(R.id.back_table).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
