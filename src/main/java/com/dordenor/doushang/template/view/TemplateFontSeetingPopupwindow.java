/*
 * Popup for editing a text watermark: the user types text, picks a word, background or shadow
 * color, and drags an alpha bar. Each change is written to MyConfig or shared preferences, and
 * then a freshly rendered watermark bitmap is sent to the registered listener. Callers must call
 * init, which inflates the layout, wires every control to this instance and returns a second
 * instance wrapping the same content view; that returned window is the one to show. Rendering
 * always rereads text, alpha and colors from MyConfig, so the stored settings, not the widgets,
 * decide what the bitmap looks like.
 */
package com.dordenor.doushang.template.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.ColorPickerView;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

public class TemplateFontSeetingPopupwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Receives the progress code and the newly rendered watermark bitmap after each change that
	 * redraws it.
	 */
	public interface MyPopupWindowListenerInterface {
		public void onClickPopupWindow(int progress, Bitmap mWatermarkBitmapOnUi);
	}
	
	
	/**
	 * Records which attribute (word, background or shadow color) changed last; it is set just
	 * before each rebuild and starts on word color.
	 */
	private int isColorBackround = AllConstanceData.SETTING_WORD_COLOR; 
	/**
	 * Static, so one registration is shared by every instance, including the separate window that
	 * init returns.
	 */
	private static MyPopupWindowListenerInterface mInterface;
	/**
	 * Passed as the progress argument by the three color-picker callbacks; Sure passes 3, both
	 * cancel buttons pass 1, and the seek bar passes its real progress.
	 */
	public static int isNoClickProgress = -1;
	private TemplateFontSeetingPopupwindow mPopupWindow;
	private Context mContext;
	private ColorPickerView mColorPickerView;
	private EditText mEditViewInput;		//输入框
	private Button mSureButton;
	private Button mSettingWordColorButton;
	private TextView mSettingBackgroundColorButton;
	private LinearLayout mShadowRelativeLayout;
	private LinearLayout mMyTitleLayout;
	private TextView mSettingShadowerColorButton;
	private TextView mCancelBackgroundButton;
	private TextView mCancelShowdowButtoon;
	
	
	private int mLayoutId;
	private View contentView;

	private String mStringWatermarkInfo = "";
	/**
	 * The default of 100 is replaced in initView by the stored alpha before the seek bar is shown.
	 */
	private int mShuiyinAlpha = 100;
	private SeekBar mSeekBar;
	
	public TemplateFontSeetingPopupwindow() {
		super();
	}
	
	/**
	 * The width, height and boolean arguments are ignored; the window is always WRAP_CONTENT in
	 * both directions and focusable.
	 */
	public TemplateFontSeetingPopupwindow(View view, int width, int height, boolean b) {
		super(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	}

	public void setMyPopupWindowListenerInterface(MyPopupWindowListenerInterface mInterface) {
		TemplateFontSeetingPopupwindow.mInterface = mInterface;
	}
	
		
		
	/**
	 * Returns the window built in initView, not this instance; the click and seek-bar handlers
	 * still act on this instance's fields.
	 */
	public TemplateFontSeetingPopupwindow init(Context context, int resId){
		mContext = context;
		mLayoutId = resId;
		
		initView();
		
		return mPopupWindow;
	}

	private void initView(){
		contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);                     
		mColorPickerView = (ColorPickerView) contentView.findViewById(R.id.colorpicker);
		mEditViewInput = (EditText) contentView.findViewById(R.id.edtInput);
		mSureButton = (Button) contentView.findViewById(R.id.sure);
		mSeekBar = (SeekBar) contentView.findViewById(R.id.alpha_seekbar);
		mCancelBackgroundButton = (TextView) contentView.findViewById(R.id.cancel_background_button);
		mCancelShowdowButtoon = (TextView) contentView.findViewById(R.id.cancel_shadow_button);
		mShadowRelativeLayout = (LinearLayout) contentView.findViewById(R.id.shadow_layout);
		mMyTitleLayout = (LinearLayout) contentView.findViewById(R.id.my_title_layout);
		mSettingWordColorButton = (Button) contentView.findViewById(R.id.setting_word_color);
		mSettingBackgroundColorButton = (TextView) contentView.findViewById(R.id.setting_background_color);
		mShadowRelativeLayout.setVisibility(View.VISIBLE);
		mMyTitleLayout.setWeightSum(1.0f);
		mSettingShadowerColorButton = (TextView) contentView.findViewById(R.id.SETTING_SHADOW_COLOR);
		
		
		mSureButton.setOnClickListener(this);
		mSettingWordColorButton.setOnClickListener(this);
		mSettingBackgroundColorButton.setOnClickListener(this);
		mCancelBackgroundButton.setOnClickListener(this);
		mCancelShowdowButtoon.setOnClickListener(this);
		mSettingShadowerColorButton.setOnClickListener(this);
		

		// Loads the saved text and alpha so the popup opens showing the current settings.
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		mSeekBar.setProgress(mShuiyinAlpha);
		// With no saved text the input stays empty; putting the cursor at the end lets the user
		// append to the existing text.
		if (!mStringWatermarkInfo.isEmpty()){
			mEditViewInput.setText(mStringWatermarkInfo);	// 为输入框设置内容
			mEditViewInput.setSelection(mStringWatermarkInfo.length());// 将光标移至文字末尾
		}

		mColorPickerView.setOnClickListener(new ColorPickerView.MyOnClickListener() {

			// Each callback first saves its color and turns on color background, then redraws only
			// if there is text and a listener. For example, with empty saved text the color is
			// still stored but nothing is sent.
			@Override
			public void wordColorChange(int wordColor) {
				//保存设置的颜色
				MyConfig.setDefaultWatermarkColor(mContext, wordColor);
				//允许颜色背景
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if (!mStringWatermarkInfo.isEmpty() && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_WORD_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView()));
				}
			}

			@Override
			public void backgroundColorChange(int backgroundColor) {
				MyConfig.setDefaultWatermarkBackgroundColor(mContext, backgroundColor);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if (!mStringWatermarkInfo.isEmpty() && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView()));;
				}
			}

			@Override
			public void shadowerColorChange(int shadowerColor) {
				
				// Picking a shadow color also turns the shadow preference back on, undoing a
				// previous cancel.
				SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", true);
				MyConfig.setDefaultWatermarkShadowColor(mContext, shadowerColor);
				MyConfig.setDefaultIsColorBackground(mContext, true);
				if (!mStringWatermarkInfo.isEmpty() && mInterface != null){
					setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
					mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView()));
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(osbcl);
		// This new instance wraps the already wired content view, so its buttons call back into
		// the instance that ran initView.
		mPopupWindow = new TemplateFontSeetingPopupwindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popupwindow_bg_shape));
	}
	

	private void setWhoUsePickColorView(int settingWordColor) {
		isColorBackround = settingWordColor;
	}
	
	private int getWhoUsePickColorView() {
		return isColorBackround;
	}

	/**
	 * Rereads text and alpha from MyConfig before rendering, so it reflects edits saved by Sure or
	 * the seek bar even when the cached fields were set earlier.
	 */
	private Bitmap doWatermarkImg(int isPickColor) {
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		return ImageUtil.createBitmapFromBitmap(
				MyConfig.getDefaultWatermarkColor(mContext), 
				MyConfig.getDefaultWatermarkBackgroundColor(mContext), 
				new float[] {5,2,2,MyConfig.getDefaultWatermarkShadowColor(mContext)}, 
				mStringWatermarkInfo,
				mShuiyinAlpha, 
				MyConfig.getDefaultTypeface(mContext), 
				null, 
				DpiHelper.getDpi(mContext));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sure) {
			String info = mEditViewInput.getText().toString();
			// Empty input saves nothing and only shows a toast; otherwise the text is saved first
			// so doWatermarkImg reads it back when rendering.
			if (!info.isEmpty()){
				mStringWatermarkInfo = info ;
				MyConfig.setDefaultWatermarkTex(mContext, info);
				if (mInterface != null)//文字输入框UpDateImageView
					mInterface.onClickPopupWindow(3, doWatermarkImg(getWhoUsePickColorView()));
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				//关闭软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
			}
			
		}else if (v.getId() == R.id.setting_word_color){
			// The three tabs share one scheme: the selected tab gets the dark background and
			// orange text, the other two the grey background and white text. Each cancel button is
			// visible only on its own tab.
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mCancelShowdowButtoon.setVisibility(View.INVISIBLE);
			// Tells the picker which attribute it now edits, then redraws it.
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_WORD_COLOR);
			mColorPickerView.invalidate();
			
		}else if (v.getId() == R.id.setting_background_color){
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_BACKGROUND_COLOR);
			mCancelBackgroundButton.setVisibility(View.VISIBLE);
			mCancelShowdowButtoon.setVisibility(View.INVISIBLE);
			mColorPickerView.invalidate();
		}else if (v.getId() == R.id.cancel_background_button) {
			// Stores fully transparent as the background color instead of deleting the setting, so
			// the next render draws no visible background.
			MyConfig.setDefaultWatermarkBackgroundColor(mContext, 0x00000000);
			
			if (mInterface != null){
				setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
				mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
			}
				
			mColorPickerView.invalidate();
		}else if (v.getId() == R.id.cancel_shadow_button) {
			
			// Only turns the shadow preference off; the saved shadow color is kept and picking a
			// shadow color later turns it back on.
			SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", false);
			
			if (mInterface != null){
				setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
				mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
			}
				
			mColorPickerView.invalidate();
			
		}else if (v.getId() == R.id.SETTING_SHADOW_COLOR) {
			
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_SHADOW_COLOR);
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mCancelShowdowButtoon.setVisibility(View.VISIBLE);
			mColorPickerView.invalidate();
		}
	}
	
	
	/**
	 * 透明度SeekBar Listener 
	 */
	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
		// Holds the latest progress from onProgressChanged; onStopTrackingTouch reads the bar
		// again, so the saved value matches where the drag ended.
		int current = 0;
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		current = seekBar.getProgress();
		//将用户设置的默认透明度保存到配置文件
		MyConfig.setDefaultWatermarkAlpha(mContext, current);
		if (mInterface != null){
			if (MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD)//如果是文字水印才改变UI,图片水印UI不用变
				mInterface.onClickPopupWindow(current, doWatermarkImg(getWhoUsePickColorView()));
			// The picker is redrawn only when a listener is registered.
			mColorPickerView.invalidate();
		}


	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 开始拖动时回调
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		current = progress;
	}
};

}
