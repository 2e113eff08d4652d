/*
 * Builds a popup panel for editing a text watermark: its text, font, text, background and shadow
 * colors, and alpha. init inflates the layout, wires the controls to handlers on this instance,
 * and returns a second instance that wraps the inflated view and is the one shown. Each handler
 * first persists its change through MyConfig or SharedPreferencesUtils. doWatermarkImg then
 * rebuilds the bitmap from those stored settings and hands it, with a code, to the static
 * listener. Because the listener is static, the last one registered on any instance serves every
 * instance.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.data.GetFontTTFSingleInstance.FontInfo;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Static, so the listener set on the receiver of init also gets callbacks triggered through
	 * the shown copy, and vice versa; setting it on any instance replaces it for all.
	 */
	private static MyPopupWindowListenerInterface mInterface;
	private Context mContext;
	private EditText mEditViewInput;
	private ColorPickerView mColorPickerView;
	private Button mSureButton;
	private String mStringWatermarkInfo = "";
	private SeekBar mSeekBar;
	/**
	 * Mirrors the alpha stored in MyConfig; reloaded in initView and again on every doWatermarkImg
	 * call.
	 */
	private int mShuiyinAlpha = 100;
	private TextView mCancelBackgroundButton;
	private Button mSettingWordColorButton;
	private TextView mSettingBackgroundColorButton,
	mSettingShadowerColorButton,
	mCancelShowdowButtoon;
	// 水印颜色类型
	private int isColorBackround = AllConstanceData.SETTING_WORD_COLOR;
	private LinearLayout mShadowRelativeLayout, mMyTitleLayout;
	/**
	 * The instance that is actually displayed; stays null until init runs initView.
	 */
	private WatermarkSettingPopupWindow mPopupWindow;
	
	private View contentView;
	private int mLayoutId;
	private ListView mFontTypefaceListView;
	private ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
	private FontTypeFaceAdapter fontAdapter;
	/**
	 * Code sent as buttonID for font and color previews, set apart from the sure button (3), the
	 * cancel buttons (1) and the seek bar, which sends its progress.
	 */
	public static int isNoClickProgress = -1;

	public interface MyPopupWindowListenerInterface {
		/**
		 * buttonID carries either one of those codes or, from the seek bar, the alpha value; the
		 * bitmap is the freshly rendered watermark.
		 */
		public void onClickPopupWindow(int buttonID, Bitmap mShuiyinBitmap);
	}

	/**
	 * 
	 * @param fontInfo
	 * @return true 存在本地 ， false 不存在
	 */
	private boolean checkTTFexistInLocal(FontInfo fontInfo){
		return checkTTFexistInLocal(fontInfo.getFontAbsolutePath());
	}
	
	private boolean checkTTFexistInLocal(String path){
		File ttfFile = new File(path);
		// File.length() is 0 for a missing file as well as an empty one, so a zero-byte font file
		// also counts as absent.
		if(ttfFile.length() > 0 && ttfFile.exists()){
			return true;
		}
		return false;
	}

	/**
	 * Creates a window with no content; callers use it to reach init, which builds the window that
	 * is shown.
	 */
	public WatermarkSettingPopupWindow() {
	}

	/**
	 * width, height and focus are ignored: the popup always wraps its content and is focusable,
	 * which lets the EditText receive keyboard input.
	 */
	public WatermarkSettingPopupWindow(View contentView, int width, int height,
			boolean focus) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void setMyPopupWindowListenerInterface(MyPopupWindowListenerInterface myInterface) {
		mInterface = myInterface;
	}

	/**
	 * type is not read. The returned object is a different instance from the receiver; it is the
	 * one to show, while the receiver keeps the handler state.
	 */
	public WatermarkSettingPopupWindow init(Context context,int layoutId, int type) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		initView();
		return mPopupWindow;
	}
	
	
	/**
	 * Returns a new list holding only fonts whose file exists and is non-empty, in their original
	 * order; the input list is not modified.
	 */
	private ArrayList<FontInfo> checkLocalExist(ArrayList<FontInfo> list){
		ArrayList<FontInfo> list2 = new ArrayList<FontInfo>();
		for(int i = 0;i < list.size();i++){
			if(checkTTFexistInLocal(list.get(i))){
				list2.add(list.get(i));
			}
		}
		
		return list2;
	}
	

	private void initView() {

		contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		mColorPickerView = (ColorPickerView) contentView
				.findViewById(R.id.colorpicker);
		mEditViewInput = (EditText) contentView.findViewById(R.id.edtInput);
		mSureButton = (Button) contentView.findViewById(R.id.sure);
		mSeekBar = (SeekBar) contentView
				.findViewById(R.id.alpha_seekbar);
		mCancelBackgroundButton = (TextView) contentView
				.findViewById(R.id.cancel_background_button);
		mCancelShowdowButtoon = (TextView) contentView
				.findViewById(R.id.cancel_shadow_button);
		mShadowRelativeLayout = (LinearLayout) contentView
				.findViewById(R.id.shadow_layout);
		mMyTitleLayout = (LinearLayout) contentView
				.findViewById(R.id.my_title_layout);
		mSettingWordColorButton = (Button) contentView
				.findViewById(R.id.setting_word_color);
		mSettingBackgroundColorButton = (TextView) contentView
				.findViewById(R.id.setting_background_color);
		
		mShadowRelativeLayout.setVisibility(View.VISIBLE);
		mMyTitleLayout.setWeightSum(1);
		mSettingShadowerColorButton = (TextView) contentView
				.findViewById(R.id.SETTING_SHADOW_COLOR);
		
		mFontTypefaceListView = (ListView) contentView.findViewById(R.id.word_typeface_listview);
		
		// Row 0 is a placeholder carrying only a display name: clicking it opens the font manager,
		// and the adapter never reads a path for it.
		FontInfo fontInfo = GetFontTTFSingleInstance.instance().new FontInfo();
		fontInfo.showName = mContext.getResources().getString(R.string.download_font);
		
		fontList = checkLocalExist(GetFontTTFSingleInstance.instance().getFontArrayList());
		// Inserted after filtering, so the placeholder skips the file check and real fonts occupy
		// positions 1 and up.
		fontList.add(0, fontInfo);
		fontAdapter = new FontTypeFaceAdapter(mContext, fontList, R.layout.setting_font_list_item);
		mFontTypefaceListView.setAdapter(fontAdapter);
		
		
		mSureButton.setOnClickListener(this);
		mSettingWordColorButton.setOnClickListener(this);
		mSettingBackgroundColorButton.setOnClickListener(this);
		mCancelBackgroundButton.setOnClickListener(this);
		mCancelShowdowButtoon.setOnClickListener(this);
		mSettingShadowerColorButton.setOnClickListener(this);
		// Restores the saved text and alpha so the panel reopens with the last values.
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);

		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);

		// Set before osbcl is attached at the end of initView, so this initial value raises no
		// listener callbacks and current stays 0 until the user moves or releases the bar.
		mSeekBar.setProgress(mShuiyinAlpha);
		if (!mStringWatermarkInfo.isEmpty()) {
			mEditViewInput.setText(mStringWatermarkInfo);
			mEditViewInput.setSelection(mStringWatermarkInfo.length());
		}
		
		mFontTypefaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because the placeholder sits at index 0, a position maps directly to a fontList
				// index.
				if(position == 0){
					
					Intent intent = new Intent(mContext,FontManagerActivity.class);
					mContext.startActivity(intent);
					
				}else{
					
					// The path is stored first because doWatermarkImg takes the typeface from
					// MyConfig, not from this list.
					MyConfig.setDefautWaterFontTypeface(mContext,fontList.get(position).getFontAbsolutePath());
					// Preview only once text exists, so an empty watermark is never rendered.
					if (!mStringWatermarkInfo.isEmpty()) {
						if (mInterface != null) {
							mInterface.onClickPopupWindow(isNoClickProgress, doWatermarkImg(getWhoUsePickColorView()));
						}
					}
					// Rebinds the rows so convert moves the highlight to the newly chosen font.
					fontAdapter.notifyDataSetChanged();
					mColorPickerView.invalidate();
				}
			}
		});
		
		mColorPickerView
				.setOnClickListener(new ColorPickerView.MyOnClickListener() {

					@Override
					public void wordColorChange(int color) {
						// Each color callback stores the color and the color-enabled flag before
						// rendering, since doWatermarkImg reads everything back from MyConfig.
						MyConfig.setDefaultWatermarkColor(mContext, color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty()) {
							if (mInterface != null) {
								// The active target is recorded only when a preview is sent, that
								// is, when text is non-empty and a listener is set.
								setWhoUsePickColorView(AllConstanceData.SETTING_WORD_COLOR);
								mInterface.onClickPopupWindow(isNoClickProgress,
										doWatermarkImg(getWhoUsePickColorView()));
							}
						}
					}

					@Override
					public void backgroundColorChange(int color) {
						MyConfig.setDefaultWatermarkBackgroundColor(mContext, color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty()) {
							if (mInterface != null) {
								setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
								mInterface.onClickPopupWindow(isNoClickProgress,
										doWatermarkImg(getWhoUsePickColorView()));
							}
						}
					}

					@Override
					public void shadowerColorChange(int color) {
						// Picking a shadow color turns the shadow back on; the cancel shadow
						// button sets this same key to false.
						SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", true);
						MyConfig.setDefaultWatermarkShadowColor(mContext, color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty()) {
							if (mInterface != null) {
								setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
								mInterface.onClickPopupWindow(isNoClickProgress,
										doWatermarkImg(getWhoUsePickColorView()));
							}
						}

					}
				});
		
		mSeekBar.setOnSeekBarChangeListener(osbcl);
		// The shown window wraps the same contentView, whose controls call back into this
		// instance, so state such as isColorBackround lives here and not in mPopupWindow.
		mPopupWindow = new WatermarkSettingPopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popupwindow_bg_shape));
	}

	/**
	 * seekbar的拖动监听器
	 */
	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
		
		// Last progress reported; overwritten from the bar on release.
		int current = 0;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			current = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Read from the bar rather than relying on current, which may not reflect a value set
			// before the listener was attached.
			current = seekBar.getProgress();
			// The alpha is saved even when no listener is set or the watermark type is not text.
			MyConfig.setDefaultWatermarkAlpha(mContext, current);
			if (mInterface != null) {
				// Only a text watermark is re-rendered; for other types the alpha is stored but no
				// bitmap is sent. The progress goes out as buttonID, so releasing at 80 calls
				// onClickPopupWindow(80, bitmap).
				if(MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD){
					mInterface.onClickPopupWindow(current,doWatermarkImg(getWhoUsePickColorView()));
				}
				mColorPickerView.invalidate();
			}
		}
	};

	/**
	 * 设置当前使用颜色调色板的类型
	 * 
	 * @param whoNeedDraw
	 */
	private void setWhoUsePickColorView(int whoNeedDraw) {
		isColorBackround = whoNeedDraw;
	}

	/**
	 * 获取当前使用颜色调色板的类型
	 */
	private int getWhoUsePickColorView() {
		return isColorBackround;
	}

	/**
	 * Renders from stored settings only: text, alpha, colors and typeface all come from MyConfig,
	 * which also refreshes the two fields. The shadow array holds three fixed numbers followed by
	 * the stored shadow color.
	 */
	private Bitmap doWatermarkImg(int isColorBackround) {
		
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		float[] shadow = {5,2,2,MyConfig.getDefaultWatermarkShadowColor(mContext)};
		Bitmap shuiyinBitmap = ImageUtil.createBitmapFromBitmap(
				MyConfig.getDefaultWatermarkColor(mContext),
				MyConfig.getDefaultWatermarkBackgroundColor(mContext), shadow,
				mStringWatermarkInfo, mShuiyinAlpha,MyConfig.getDefaultTypeface(mContext),null, DpiHelper.getDpi(mContext));
		return shuiyinBitmap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sure) {
			// Empty input gets a toast and nothing is stored, so this button never saves an empty
			// text.
			String stringInfo = mEditViewInput.getText().toString();
			if (!stringInfo.isEmpty()) {
				mStringWatermarkInfo = stringInfo;
				// Stored before rendering because doWatermarkImg reads the text back from
				// MyConfig; the keyboard is hidden whether or not a listener is set.
				MyConfig.setDefaultWatermarkTex(mContext, stringInfo);
				if (mInterface != null) {
					mInterface.onClickPopupWindow(3, doWatermarkImg(getWhoUsePickColorView()));
				}
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				Toast.makeText(mContext,mContext.getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.setting_word_color) {
			
			// The three tab buttons act as a radio group: the chosen one gets the dark background
			// with orange text, the others grey with white. Only the word tab shows the font list,
			// and each of the other two tabs shows its own cancel button.
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#fe7c09"));
			
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mCancelShowdowButtoon.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.VISIBLE);
			// Tells the picker which color it now edits; invalidate redraws it for that target.
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_WORD_COLOR);
			mColorPickerView.invalidate();
		} else if (v.getId() == R.id.setting_background_color) {
			
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#fe7c09"));
			
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_BACKGROUND_COLOR);
			
			mCancelBackgroundButton.setVisibility(View.VISIBLE);
			mCancelShowdowButtoon.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			
			mColorPickerView.invalidate();
		} else if (v.getId() == R.id.cancel_background_button) {
			// Fully transparent ARGB, so the stored background no longer shows in the rendering.
			MyConfig.setDefaultWatermarkBackgroundColor(mContext, 0x00000000);
			if (mInterface != null) {
				setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
				mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		} else if (v.getId() == R.id.cancel_shadow_button) {
			// Turns the shadow off through the key that shadowerColorChange sets to true; the
			// stored shadow color is left as is.
			SharedPreferencesUtils.setParam(mContext, "pref_show_shadow", false);
			if (mInterface != null) {
				setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
				mInterface.onClickPopupWindow(1, doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		} else if (v.getId() == R.id.SETTING_SHADOW_COLOR) {
			
			mSettingWordColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color.parseColor("#403a39"));
			mSettingShadowerColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mColorPickerView.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_SHADOW_COLOR);
			
			mCancelBackgroundButton.setVisibility(View.INVISIBLE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			mCancelShowdowButtoon.setVisibility(View.VISIBLE);
			mColorPickerView.invalidate();
		}
	}
	
	/**
	 * Shows each font entry in its own typeface and highlights the one whose path matches the
	 * stored default font path.
	 */
	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo>{
		FontTypeFaceAdapter fontTypeAdapter = this;
		Context mContext;
		public FontTypeFaceAdapter(Context context, List<FontInfo> datas,
				int layoutId) {
			super(context, datas, layoutId);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, FontInfo t ,int position) {
			
			final TemplateTextView mTemplateTextView = (TemplateTextView) holder.getView(R.id.font_name);
			if(position != 0){
				// A case-insensitive match against MyConfig.getDefautlFontPath picks the
				// highlighted row; after a font click, notifyDataSetChanged runs this again.
				if(t.getFontAbsolutePath().equalsIgnoreCase(MyConfig.getDefautlFontPath(mContext))){
					holder.getConvertView().setBackgroundColor(Color.parseColor("#fe7c09"));
				}else {
					holder.getConvertView().setBackgroundColor(Color.argb(255, 64, 56, 55));
				}
				
				// Listed fonts passed checkLocalExist when the panel was built, but the file is
				// checked again at bind time, and the default typeface is used if it is missing or
				// empty by then.
				if(checkTTFexistInLocal(t)){
					mTemplateTextView.setMyTypeface(t.getFontAbsolutePath());
				}else {
					mTemplateTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				}
			}else{
				// Placeholder row: no path is read, and it always uses the unhighlighted
				// background and default style.
				holder.getConvertView().setBackgroundColor(Color.argb(255, 64, 56, 55));
				mTemplateTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			}
				
			mTemplateTextView.setText(t.showName);
			
			
		}
	}
}
