/*
 * A TextView that can take its typeface from a font file path, loaded through
 * FontManagerSingleInstance using the view's context, and reports the last path it was given.
 */
package com.dordenor.doushang.template.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordenor.doushang.template.utils.FontManagerSingleInstance;

public class TemplateTextView extends TextView{
	private Context mContext;
	private String mTypefaceAbsolutePath = null;
	
	public TemplateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
	}
	
	public TemplateTextView(Context context) {
		this(context,null);
		mContext = context;
		
	}

	public TemplateTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		mContext = context;
		
	}
	
	/**
	 * The path is stored before the lookup, so getTypefacePath reports it regardless of which
	 * typeface the lookup returns.
	 */
	public void setMyTypeface(String typefaceAbsolutePath) {
		mTypefaceAbsolutePath = typefaceAbsolutePath;
		Typeface typeface = FontManagerSingleInstance.instance().getTypefaceByFontPath(mContext, mTypefaceAbsolutePath);
		setTypeface(typeface);
	}
	
	/**
	 * Returns null until setMyTypeface has been called.
	 */
	public String getTypefacePath() {
		return mTypefaceAbsolutePath;
	}
	
}
