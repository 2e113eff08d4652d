/*
 * Shows the activity_teach_use layout and has no other behaviour.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dordenor.doushang.R;

public class TeachUseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_use);
	}
}
