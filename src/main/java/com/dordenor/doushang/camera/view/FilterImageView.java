/*
 * Makes the view darken while it is pressed: each drawable-state change sets a translucent black
 * color filter when pressed and clears it otherwise.
 */
package com.dordenor.doushang.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的 ImageView，用作缩略图按钮。
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable is what lets a touch set the pressed state that drawableStateChanged
		// checks.
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.parseColor("#77000000"));
		} else {
			clearColorFilter();
		}
	}
}
