/*
 * Shows the membership service agreement layout and wires its back button to finish, returning to
 * the screen that opened it.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dordenor.doushang.R;

/** 会员服务协议页面，从购买会员页打开。 */
public class VipProtocolActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_protocol);
		findViewById(R.id.back_vip_protocol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
