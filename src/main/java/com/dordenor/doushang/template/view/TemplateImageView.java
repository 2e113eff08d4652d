/*
 * An ImageView subclass with no added behavior; its two constructors only pass their arguments to
 * ImageView.
 */
package com.dordenor.doushang.template.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TemplateImageView extends ImageView {
	
	public TemplateImageView(Context context) {
		super(context);
		
	}

	public TemplateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
}
