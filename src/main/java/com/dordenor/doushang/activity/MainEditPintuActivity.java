/*
 * Menu screen that opens one of four image tools, crop, switch, puzzle and stylize, each in its
 * own activity, plus a back button that closes it. initView binds the four layout views and the
 * button to small listener classes, each starting one activity without extras and without waiting
 * for a result.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.imageedit.activity.MainStylizeTensorActivity;
import com.syvolin.imageedit.activity.MainSwitchActivity;
import com.syvolin.imageedit.utils.L;
import com.welvevia.kuaiqu.ui.CropMainActivity;
import com.dordenor.doushang.R;

public class MainEditPintuActivity extends AppCompatActivity {
	//剪切照片
	private View editImage;
	//转换照片
	private View switchImage;
	//拼图
	private View puzzleImage;
	//风格转换的照片功能
	private View stylizeImage;
	private Button returnBackButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_white(this);
		setContentView(R.layout.activity_main_pintu);
		initView();
	}
	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated
	 * activity_main_pintu layout.
	 */
	private  void initView() {
		editImage = this.findViewById(R.id.edit_layout);
		switchImage = this.findViewById(R.id.long_layout);
		puzzleImage = this.findViewById(R.id.puzzle_layout);
		stylizeImage = this.findViewById(R.id.stylize_layout);
		// The tool areas are bound as plain Views, so the layout may use any element type for
		// them; only the back control is cast to Button.
		returnBackButton = (Button) findViewById(R.id.back_edit);
		editImage.setOnClickListener(new EditImageClick());
		switchImage.setOnClickListener(new SwitchImageClick());
		puzzleImage.setOnClickListener(new PuzzleImageClick());
		stylizeImage.setOnClickListener(new StylizeImageClick());
		returnBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen without setting a result for the caller.
				finish();
			}
		});
	}
	/**
	 * Each listener starts one fixed activity. This menu stays on the back stack beneath the tool,
	 * so returning from a tool comes back here.
	 */
	private final class EditImageClick implements OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(MainEditPintuActivity.this,
					CropMainActivity.class));
		}
	}

	private final class SwitchImageClick implements OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(MainEditPintuActivity.this,
					MainSwitchActivity.class));
		}
	}

	private final class PuzzleImageClick implements OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(MainEditPintuActivity.this,
					PintuActivity.class));
		}
	}

	private final class StylizeImageClick implements OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(MainEditPintuActivity.this,
					MainStylizeTensorActivity.class));
		}
	}
}
