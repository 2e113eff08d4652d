/*
 * Shows a static layout whose return button closes the screen.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordenor.doushang.R;

public class YinQuanActivity extends Activity{
	private Button yinQuanButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yin_quan);
		yinQuanButton=(Button) findViewById(R.id.return_yinquan);
		// The button only finishes the activity and sets no result.
		yinQuanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
