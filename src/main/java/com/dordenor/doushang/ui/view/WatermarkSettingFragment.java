/*
 * A dialog for editing a text watermark: the text itself, its word, background and shadow colours,
 * its font and its alpha. Each control first writes its setting to MyConfig or
 * SharedPreferencesUtils. It then calls doWatermarkImg, which builds a fresh preview bitmap from
 * those stored settings. The bitmap goes to the static listener together with a progress value.
 * The listener must be registered through setMyPopupWindowListenerInterface before changes are
 * reported, and init must run before any click, since it binds every view field and reads the
 * starting values.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.activity.WordInputActivity;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.data.GetFontTTFSingleInstance.FontInfo;
import com.dordenor.doushang.data.MTTTFUtils;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingFragment extends BaseDialogFragment implements
		OnClickListener, WordInputActivity.LongWordInterface {

	/**
	 * Static, so every instance of this dialog reports to whichever listener was set last; it
	 * stays null until set, and each report below checks for null first.
	 */
	private static MyPopupWindowListenerInterface mInterface;
	private EditText mEditViewInput;
	private Button mSureButton;
	private Context mContext;
	/**
	 * Reloaded from MyConfig in init and inside doWatermarkImg, so the stored text takes
	 * precedence over whatever this field held before.
	 */
	private String mStringWatermarkInfo = "";
	/**
	 * Holds the alpha as seekbar progress, seeded from MyConfig in init.
	 */
	private int mShuiyinAlpha = 100;
	private SeekBar mSeekBar;
	private TextView mCancelBackgroundButton;
	private TextView mCancelShowdowButtoon;
	private int mLayoutId;
	private ColorPickerView mColorPickerView;
	private Button mBiggerButton;

	private LinearLayout mShadowRelativeLayout;
	private TextView mSettingShadowerColorButton;
	private TextView mSettingBackgroundColorButton;
	private Button mSettingWordColorButton;
	/**
	 * Records which picker target (word, background or shadow) the last colour change went to; it
	 * starts on the word colour and is passed to doWatermarkImg.
	 */
	private int isColorBackround = AllConstanceData.SETTING_WORD_COLOR;
	private LinearLayout mMyTitleLayout;
	private View contentView;

	private ListView mFontTypefaceListView;
	/**
	 * Replaced in init by the locally available fonts, with a download entry inserted at index 0.
	 */
	private ArrayList<FontInfo> fontList = new ArrayList<GetFontTTFSingleInstance.FontInfo>();
	private FontTypeFaceAdapter fontAdapter;

	/**
	 * Receives text back from WordInputActivity, where init registers this fragment; empty text is
	 * ignored so the current input stays, and nothing is saved until the sure button is pressed.
	 */
	@Override
	public void onFinish(String edit) {
		L.l("=====come====back===");
		if (!edit.isEmpty()) {
			mEditViewInput.setText(edit);
			L.l("=======edit=====");
		}
	}

	/**
	 * Binds font rows: the row whose path equals the configured default font path gets an orange
	 * background and the rest get a dark one, and each font row is drawn in its own typeface when
	 * its file is on the device.
	 */
	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo> {

		FontTypeFaceAdapter fontTypeAdapter = this;
		Context mContext;

		public FontTypeFaceAdapter(Context context, List<FontInfo> datas,
				int layoutId) {
			super(context, datas, layoutId);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, FontInfo file, final int position) {
			TemplateTextView fontName = (TemplateTextView) holder.getView(R.id.font_name);

			// Row 0 is the download entry built in init, so its path is never compared and no
			// typeface is loaded for it.
			if (position != 0) {
				if (file.getFontAbsolutePath().equalsIgnoreCase(
						MyConfig.getDefautlFontPath(mContext))) {
					holder.getConvertView().setBackgroundColor(
							Color.parseColor("#fe7c09"));
				} else {
					holder.getConvertView().setBackgroundColor(
							Color.argb(255, 64, 56, 55));
				}

				// The list was filtered to local fonts in init, but the check is repeated at bind
				// time and falls back to the default typeface if the file is not found.
				if (MTTTFUtils.checkTTFExistInLocal(file)) {
					fontName.setMyTypeface(file.getFontAbsolutePath());
				} else {
					fontName.setTypeface(Typeface.create(Typeface.DEFAULT,
							Typeface.NORMAL));
				}

			} else {
				holder.getConvertView().setBackgroundColor(
						Color.argb(255, 64, 56, 55));
			}
			fontName.setText(file.showName);
		}
	}

	@Override
	public void onClick(View arg0) {

		// Ids are compared one by one; the three tab buttons share one scheme: the selected tab
		// gets #4a4a4a with orange text and the others get #767373 with white text, then the
		// picker is told which target it edits.
		if (arg0.getId() == R.id.sure) {
			String input = mEditViewInput.getText().toString();

			// Empty input only shows a toast and keeps the dialog open; the text is saved before
			// doWatermarkImg runs because that method rereads the text from MyConfig.
			if (!input.isEmpty()) {
				mStringWatermarkInfo = input;
				MyConfig.setDefaultWatermarkTex(mContext, mStringWatermarkInfo);
				if (mInterface != null) {
					mInterface.onClickPopupWindow(isNoClickProgress,
							doWatermarkImg(getWhoUsePickColorView()));
					// Dismissal happens only when a listener is set; without one the text is still
					// saved and the keyboard hidden, but the dialog stays open.
					this.dismiss();
				}
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0); // 强制隐藏键盘
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.please_input_word),
						Toast.LENGTH_SHORT).show();
			}

		} else if (arg0.getId() == R.id.setting_word_color) {
			// Word tab: the font list becomes visible and both cancel buttons are hidden, since
			// fonts apply only to the text.
			mSettingBackgroundColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color
					.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color
					.parseColor("#ffffff"));
			mSettingWordColorButton
					.setBackgroundColor(Color.parseColor("#4a4a4a"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#fe7c09"));
			mCancelBackgroundButton.setVisibility(View.GONE);
			mCancelShowdowButtoon.setVisibility(View.GONE);
			mFontTypefaceListView.setVisibility(View.VISIBLE);
			mColorPickerView
					.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_WORD_COLOR);
			mColorPickerView.invalidate();
		} else if (arg0.getId() == R.id.setting_background_color) {
			// Background tab: the font list turns INVISIBLE, keeping its space in the layout, and
			// only the cancel-background button shows.
			mSettingWordColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingShadowerColorButton.setTextColor(Color
					.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color
					.parseColor("#4a4a4a"));
			mSettingBackgroundColorButton.setTextColor(Color
					.parseColor("#fe7c09"));
			mColorPickerView
					.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_BACKGROUND_COLOR);
			mCancelBackgroundButton.setVisibility(View.VISIBLE);
			mCancelShowdowButtoon.setVisibility(View.GONE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			mColorPickerView.invalidate();
		} else if (arg0.getId() == R.id.cancel_background_button) {
			// Clearing the background stores 0x0, a fully transparent ARGB colour, then redraws
			// the preview with the target set to background.
			MyConfig.setDefaultWatermarkBackgroundColor(mContext, 0x0);
			if (null != mInterface) {
				setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
				mInterface.onClickPopupWindow(isNoClickProgress,
						doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		} else if (arg0.getId() == R.id.cancel_shadow_button) {
			// Removing the shadow only clears the pref_show_shadow flag; the stored shadow colour
			// is kept, and shadowerColorChange turns the flag back on.
			SharedPreferencesUtils
					.setParam(mContext, "pref_show_shadow", false);
			if (mInterface != null) {
				setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
				mInterface.onClickPopupWindow(isNoClickProgress,
						doWatermarkImg(getWhoUsePickColorView()));
			}
			mColorPickerView.invalidate();
		} else if (arg0.getId() == R.id.SETTING_SHADOW_COLOR) {
			// Shadow tab: only the cancel-shadow button is shown and the font list is hidden.
			mSettingWordColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingWordColorButton.setTextColor(Color.parseColor("#ffffff"));
			mSettingBackgroundColorButton.setBackgroundColor(Color
					.parseColor("#767373"));
			mSettingBackgroundColorButton.setTextColor(Color
					.parseColor("#ffffff"));
			mSettingShadowerColorButton.setBackgroundColor(Color
					.parseColor("#4a4a4a"));
			mSettingShadowerColorButton.setTextColor(Color
					.parseColor("#fe7c09"));
			mColorPickerView
					.setWhoUsePickerColorViewFlag(AllConstanceData.SETTING_SHADOW_COLOR);
			mCancelBackgroundButton.setVisibility(View.GONE);
			mFontTypefaceListView.setVisibility(View.INVISIBLE);
			mCancelShowdowButtoon.setVisibility(View.VISIBLE);
			mColorPickerView.invalidate();
		} else if (arg0 == mBiggerButton) {
			// 这里做文字放大
			Intent wordInputIntent = new Intent(mContext,
					WordInputActivity.class);
			// Passes the current text with request code 10; edited text returns through onFinish,
			// which fills the input field.
			wordInputIntent.putExtra("text", mStringWatermarkInfo);
			startActivityForResult(wordInputIntent, 10);
		}
	}

	public void setMyPopupWindowListenerInterface(
			MyPopupWindowListenerInterface myPopupWindowListenerInterface) {
		mInterface = myPopupWindowListenerInterface;
	}

	/**
	 * Returns a new list holding, in order, only the fonts whose TTF file is local; the argument
	 * is left unchanged and an empty input gives an empty list.
	 */
	private ArrayList<FontInfo> checkLocalExist(ArrayList<FontInfo> array) {
		ArrayList<FontInfo> temp = new ArrayList<FontInfo>();
		for (int i = 0; i < array.size(); i++) {
			if (MTTTFUtils.checkTTFExistInLocal(array.get(i))) {
				temp.add(array.get(i));
			}
		}
		return temp;
	}

	@Override
	protected void init(View view) {
		// getActivity() must be non-null here, so init has to run while the fragment is attached.
		L.l("=============init======view====="
				+ getActivity().getIntent().getStringExtra("text"));
		// The registration is static on WordInputActivity, so the most recently initialised dialog
		// receives onFinish.
		WordInputActivity.setLongWordInterface(this);
		mContext = getActivity();
		mColorPickerView = (ColorPickerView) view
				.findViewById(R.id.colorpicker);
		mEditViewInput = (EditText) view.findViewById(R.id.edtInput);
		mSureButton = (Button) view.findViewById(R.id.sure);
		mSeekBar = (SeekBar) view.findViewById(R.id.alpha_seekbar);
		mCancelBackgroundButton = (TextView) view
				.findViewById(R.id.cancel_background_button);
		mCancelShowdowButtoon = (TextView) view
				.findViewById(R.id.cancel_shadow_button);
		mBiggerButton = (Button) view.findViewById(R.id.bigger);
		mShadowRelativeLayout = (LinearLayout) view
				.findViewById(R.id.shadow_layout);
		mMyTitleLayout = (LinearLayout) view.findViewById(R.id.my_title_layout);
		mSettingWordColorButton = (Button) view
				.findViewById(R.id.setting_word_color);
		mSettingBackgroundColorButton = (TextView) view
				.findViewById(R.id.setting_background_color);

		mShadowRelativeLayout.setVisibility(View.VISIBLE);
		mMyTitleLayout.setWeightSum(1.0f);

		mSettingShadowerColorButton = (TextView) view
				.findViewById(R.id.SETTING_SHADOW_COLOR);

		mFontTypefaceListView = (ListView) view
				.findViewById(R.id.word_typeface_listview);

		// FontInfo is an inner class of the singleton, so the placeholder is created through
		// instance().new; only showName is set.
		FontInfo tempInfo = GetFontTTFSingleInstance.instance().new FontInfo();
		tempInfo.showName = mContext.getResources().getString(
				R.string.download_font);

		fontList = GetFontTTFSingleInstance.instance().getFontArrayList();
		// Filtering happens before the placeholder is added so it cannot be dropped by the
		// local-file check; list index then equals list-view position, e.g. with 3 local fonts,
		// positions 1 to 3 are fonts.
		fontList = checkLocalExist(fontList);
		fontList.add(0, tempInfo);

		fontAdapter = new FontTypeFaceAdapter(mContext, fontList,
				R.layout.setting_font_list_item);

		mFontTypefaceListView.setAdapter(fontAdapter);

		mSureButton.setOnClickListener(this);
		mSettingWordColorButton.setOnClickListener(this);
		mSettingBackgroundColorButton.setOnClickListener(this);
		mCancelBackgroundButton.setOnClickListener(this);
		mCancelShowdowButtoon.setOnClickListener(this);
		mSettingShadowerColorButton.setOnClickListener(this);
		mBiggerButton.setOnClickListener(this);

		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);
		L.l("========mStringWaterinfo:" + mStringWatermarkInfo);
		// The seekbar listener is attached only at the end of init, so setting the stored progress
		// here saves nothing and sends no preview.
		mSeekBar.setProgress(mShuiyinAlpha);
		if (!mStringWatermarkInfo.isEmpty()) {
			mEditViewInput.setText(mStringWatermarkInfo);
			L.l("=======edit=====");
		}

		mFontTypefaceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 opens the font manager; fontList is built only in init, so fonts
				// added there appear only after init runs again.
				if (arg2 == 0) {
					Intent intent = new Intent(mContext,
							FontManagerActivity.class);
					mContext.startActivity(intent);

				} else {
					// Saves the font path and sends a preview only when text exists;
					// notifyDataSetChanged then rebinds the rows so the highlight is recomputed
					// against the configured path.
					MyConfig.setDefautWaterFontTypeface(mContext, fontList
							.get(arg2).getFontAbsolutePath());
					if (!mStringWatermarkInfo.isEmpty() && mInterface != null) {
						mInterface.onClickPopupWindow(isNoClickProgress,
								doWatermarkImg(getWhoUsePickColorView()));
					}
					fontAdapter.notifyDataSetChanged();
					mColorPickerView.invalidate();
				}
			}
		});
		// Each callback stores its colour and sets the colour-background flag, and only when text
		// exists and a listener is set does it record the target and send a preview.
		mColorPickerView
				.setOnClickListener(new ColorPickerView.MyOnClickListener() {

					@Override
					public void wordColorChange(int color) {
						MyConfig.setDefaultWatermarkColor(mContext, color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty() && mInterface != null) {
							setWhoUsePickColorView(AllConstanceData.SETTING_WORD_COLOR);
							mInterface.onClickPopupWindow(isNoClickProgress,
									doWatermarkImg(getWhoUsePickColorView()));
						}
					}

					@Override
					public void backgroundColorChange(int color) {
						MyConfig.setDefaultWatermarkBackgroundColor(mContext,
								color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty() && mInterface != null) {
							setWhoUsePickColorView(AllConstanceData.SETTING_BACKGROUND_COLOR);
							mInterface.onClickPopupWindow(isNoClickProgress,
									doWatermarkImg(getWhoUsePickColorView()));
						}

					}

					@Override
					public void shadowerColorChange(int color) {
						// Choosing a shadow colour re-enables the shadow flag that the
						// cancel-shadow button clears.
						SharedPreferencesUtils.setParam(mContext,
								"pref_show_shadow", true);
						MyConfig.setDefaultWatermarkShadowColor(mContext, color);
						MyConfig.setDefaultIsColorBackground(mContext, true);
						if (!mStringWatermarkInfo.isEmpty() && mInterface != null) {
							setWhoUsePickColorView(AllConstanceData.SETTING_SHADOW_COLOR);
							mInterface.onClickPopupWindow(isNoClickProgress,
									doWatermarkImg(getWhoUsePickColorView()));
						}
					}
				});

		mSeekBar.setOnSeekBarChangeListener(osbcl);
	}

	/**
	 * Plain setter and getter for isColorBackround, kept in step with the picker callbacks and
	 * cancel buttons.
	 */
	private void setWhoUsePickColorView(int color) {
		isColorBackround = color;
	}

	private int getWhoUsePickColorView() {
		return isColorBackround;
	}

	/**
	 * Sent as the progress argument on every update except the seekbar one; seekbar progress is
	 * never negative, so -1 stands apart from it.
	 */
	public static int isNoClickProgress = -1;

	// SeekBar滑动监听
	OnSeekBarChangeListener osbcl = new OnSeekBarChangeListener() {
		// Mirrors the progress while dragging; nothing is saved until the touch ends.
		int current = 0;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			current = progress;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		};

		// Alpha is saved only on release; a preview is sent only for the word watermark type,
		// while the picker is redrawn whenever a listener is set.
		public void onStopTrackingTouch(SeekBar seekBar) {
			current = seekBar.getProgress();
			MyConfig.setDefaultWatermarkAlpha(mContext, current);
			if (mInterface != null) {
				if (MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD) {
					mInterface.onClickPopupWindow(current,
							doWatermarkImg(getWhoUsePickColorView()));
				}

				mColorPickerView.invalidate();
			}
		};

	};

	/**
	 * Rereads text and alpha from MyConfig, so callers must save changes first; colours, shadow
	 * settings, typeface and screen dpi are also read fresh, with the shadow colour carried as the
	 * last value of the float array.
	 */
	private Bitmap doWatermarkImg(int whoPickercolor) {
		mStringWatermarkInfo = MyConfig.getDefaultWatermarkText(mContext);
		mShuiyinAlpha = MyConfig.getDefaultWatermarkAlpha(mContext);

		return ImageUtil.createBitmapFromBitmap(
				MyConfig.getDefaultWatermarkColor(mContext),
				MyConfig.getDefaultWatermarkBackgroundColor(mContext),
				new float[] { 5.0f, 2.0f, 2.0f,
						MyConfig.getDefaultWatermarkShadowColor(mContext) },
				mStringWatermarkInfo, mShuiyinAlpha,
				MyConfig.getDefaultTypeface(mContext), null,
				DpiHelper.getDpi(mContext));

	}

	/**
	 * Supplies the layout that BaseDialogFragment inflates before calling init with the resulting
	 * view.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.popup_window_shuiyin;

	}

	/**
	 * Receives either the seekbar progress or isNoClickProgress, together with the newly rendered
	 * watermark bitmap.
	 */
	public interface MyPopupWindowListenerInterface {
		void onClickPopupWindow(int progress, Bitmap shuiyinBit);

	}
}
