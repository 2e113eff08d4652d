/*
 * Shows the privacy policy layout only; no button is wired here, so the screen closes through the
 * system back action.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dordenor.doushang.R;

/** 只显示隐私政策页面。 */
public class AboutPrivacyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_privacy);
	}
}
