/*
 * Text-entry screen where the user types a word and picks its color and font, then returns all
 * three to the caller. onCreate builds the font list from the shared font singleton and keeps only
 * fonts whose file exists locally with non-zero length. It then puts a download entry at index 0
 * that opens FontManagerActivity, and onActivityResult rebuilds the list the same way when that
 * screen returns OK. The text, fontPath and color extras of the incoming intent seed the editor.
 * updateCurrentFontPath holds the chosen font and is shared by the row click handler, the
 * adapter's highlight and the saved result.
 */
package com.dordenor.doushang.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.data.GetFontTTFSingleInstance.FontInfo;
import com.dordenor.doushang.template.utils.FontManagerSingleInstance;
import com.dordenor.doushang.template.view.TemplateColorPickerView;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.ui.view.ViewHolder;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends Activity implements View.OnClickListener {
	private Button btn;
	private EditText et;
	private TemplateColorPickerView colorPicker;
	private ListView mFontTypefaceListView;
	private FontTypeFaceAdapter fontAdapter;
	private Button back;
	/**
	 * Absolute path of the font applied to the editor. The adapter highlights the row whose path
	 * matches it, ignoring case.
	 */
	private String updateCurrentFontPath = null;
	/**
	 * Zero means no color was passed in, so the editor keeps the color from its layout.
	 */
	private int wordColor = 0;

	private ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		et = (EditText) findViewById(R.id.et);
		btn = (Button) findViewById(R.id.save);
		colorPicker = (TemplateColorPickerView) findViewById(R.id.word_color_picker);
		mFontTypefaceListView = (ListView) findViewById(R.id.font_typeface_setting);
		back = (Button) findViewById(R.id.back_input);
		FontInfo downloadFont = GetFontTTFSingleInstance.instance().new FontInfo();
		downloadFont.showName = getResources().getString(R.string.download_font);
		fontList = GetFontTTFSingleInstance.instance().getFontArrayList();
		fontList = checkLocalExist(fontList);
		// Index 0 is always the download entry, so positions 1 and up map to local font files.
		// Both the row click handler and the adapter rely on this offset.
		fontList.add(0, downloadFont);
		fontAdapter = new FontTypeFaceAdapter(this, fontList, R.layout.font_horizontal_list_item);
		mFontTypefaceListView.setAdapter(fontAdapter);

		btn.setOnClickListener(this);
		back.setOnClickListener(this);

		// 接收数据
		Intent intent = getIntent();

		mFontTypefaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The request code 1 is not checked on return; onActivityResult reacts to any
				// RESULT_OK.
				if (position == 0) {
					Intent intent = new Intent(SecondActivity.this, FontManagerActivity.class);
					SecondActivity.this.startActivityForResult(intent, 1);
				} else {
					updateCurrentFontPath = fontList.get(position).getFontAbsolutePath();
					et.setTypeface(FontManagerSingleInstance.instance().getTypefaceByFontPath(SecondActivity.this,
							updateCurrentFontPath));
					// Redraws the rows so the green highlight moves to the newly selected font.
					fontAdapter.notifyDataSetChanged();
				}
			}
		});
		String text;
		if (intent != null) {
			text = intent.getStringExtra("text");
			updateCurrentFontPath = intent.getStringExtra("fontPath");
			wordColor = intent.getIntExtra("color", 0);
			// With no font passed in, falls back to the configured default, so the adapter and the
			// saved result still have a path.
			if (updateCurrentFontPath == null) {
				updateCurrentFontPath = MyConfig.getDefautlFontPath(this);
			}
			et.setTypeface(FontManagerSingleInstance.instance().getTypefaceByFontPath(this, updateCurrentFontPath));
			if (text != null) {
				et.setText(text);
				// A color value of 0 is treated as unset and leaves the layout color in place.
				if (wordColor != 0) {
					et.setTextColor(wordColor);
				}
				// Puts the cursor after the restored text.
				et.setSelection(text.length());
			}
		}
		colorPicker.setOnClickListener(new TemplateColorPickerView.MyOnClickListener() {

			@Override
			public void backgroundColorChange(int color) {
				L.l("==============yes color:" + color);
				et.setTextColor(color);
				// Stored in wordColor, but save reads the editor's current color directly.
				wordColor = color;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			FontInfo downloadFont = GetFontTTFSingleInstance.instance().new FontInfo();
			downloadFont.showName = getResources().getString(R.string.download_font);
			// Empties the previous filtered copy, then builds a fresh list exactly as onCreate
			// does and hands it to the adapter.
			fontList.clear();
			fontList = GetFontTTFSingleInstance.instance().getFontArrayList();
			fontList = checkLocalExist(fontList);
			fontList.add(0, downloadFont);
			fontAdapter.setData(fontList);
			fontAdapter.notifyDataSetChanged();// 从字体管理返回后刷新列表
		}
	}

	/**
	 * Row 0 gets a neutral background and the default typeface. Every other row turns green when
	 * its path matches the selected font, and previews its own font when the file is still
	 * present.
	 */
	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo> {
		FontTypeFaceAdapter fontTypeAdapter = this;

		protected ArrayList<FontInfo> mSelectedImage = new ArrayList<FontInfo>();

		public FontTypeFaceAdapter(Context context, List<FontInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		public ArrayList<FontInfo> getSelectArrayList() {
			return mSelectedImage;
		}

		public void setSelectArrayList(ArrayList<FontInfo> selectedImage) {
			mSelectedImage = selectedImage;
		}

		@Override
		public void convert(ViewHolder holder, FontInfo itemData, int position) {
			TemplateTextView show = (TemplateTextView) holder.getView(R.id.font_name);
			Button ttfDownload = (Button) holder.getView(R.id.download_ttf);
			// The download button is hidden in every row, since this list holds only fonts already
			// on the device.
			ttfDownload.setVisibility(View.INVISIBLE);
			if (position == 0) {
				holder.getConvertView().setBackgroundColor(Color.argb(0xcc, 0xcc, 0xcc, 0xcc));
				show.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			} else {
				if (itemData.getFontAbsolutePath().equalsIgnoreCase(updateCurrentFontPath)) {
					holder.getConvertView().setBackgroundColor(Color.GREEN);
				} else {
					holder.getConvertView().setBackgroundColor(Color.argb(0xcc, 0xcc, 0xcc, 0xcc));
				}
				// The file is checked again at draw time, so a font deleted after the list was
				// built falls back to the default typeface.
				if (checkTTFexistInLocal(itemData)) {
					show.setMyTypeface(itemData.getFontAbsolutePath());
				} else {
					show.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				}
			}
			show.setText(itemData.showName);
		}

	}

	// 判断需要下载的ttf文件，是否存在本地的封装函数接口

	/**
	 * 筛选出本地存在且长度正确的ttf文件，返回新的list
	 * 
	 * @param fontArrayList
	 */
	private ArrayList<FontInfo> checkLocalExist(ArrayList<FontInfo> fontArrayList) {
		// Returns a new list in the original order, leaving the passed list untouched. For
		// example, three fonts where only the second file exists give a one-element list holding
		// that font.
		ArrayList<FontInfo> tempFontList = new ArrayList<FontInfo>();
		for (int i = 0; i < fontArrayList.size(); i++) {
			if (checkTTFexistInLocal(fontArrayList.get(i))) {
				tempFontList.add(fontArrayList.get(i));
			}
		}
		return tempFontList;
	}

	/**
	 * 判断单个ttf文件是否存在，并且正确（根据字体信息里的路径来判断的）
	 * 
	 * @param fontInfo
	 * @return true: 存在 false:不存在
	 */
	private boolean checkTTFexistInLocal(FontInfo fontInfo) {
		return checkTTFexistInLocal(fontInfo.getFontAbsolutePath());
	}

	/**
	 * 判断单个ttf文件是否存在，并且正确（根据文件路径来判断的）
	 * 
	 * @param absolutePath
	 * @return true:存在 false:不存在
	 */
	private boolean checkTTFexistInLocal(String absolutePath) {
		File file = new File(absolutePath);
		// File.length() is 0 for a missing file, so the length test alone rejects both missing and
		// zero-byte files.
		if (file.length() > 0 && file.exists()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			Intent intent = new Intent();

			String inputWord = et.getText().toString();
			// Empty input shows a prompt and keeps the screen open.
			if (inputWord.isEmpty() || inputWord == null) {
				Toast.makeText(this, getResources().getString(R.string.please_input_word), Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("text", et.getText().toString());
			intent.putExtra("fontPath", updateCurrentFontPath);
			// The color sent is whatever the editor now shows: from the picker, from the incoming
			// extra, or the layout default.
			intent.putExtra("color", et.getCurrentTextColor());
			setResult(RESULT_OK, intent);
			this.finish();
		} else if (v.getId() == R.id.back_input) {
			this.finish();
		}

	}
}
