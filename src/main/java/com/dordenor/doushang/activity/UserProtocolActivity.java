/*
 * Shows the user agreement layout only; with no button wired, the screen closes through the system
 * back action.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dordenor.doushang.R;

/** 只显示用户协议页面。 */
public class UserProtocolActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
	}
}
