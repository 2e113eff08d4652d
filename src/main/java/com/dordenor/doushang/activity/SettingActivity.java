/*
 * Shows the settings screen: the save paths for pictures, videos and fonts, the version string,
 * and a horizontal list of fonts to pick for the watermark. The font list starts with a
 * placeholder File for "/Default", followed by .ttf files from the app's font folder and then from
 * the system font folder, both gathered by getArrayListFromDirPath. Tapping an entry stores its
 * absolute path through MyConfig.setDefautWaterFontTypeface and redraws the list.
 * FontTypeFaceAdapter.convert then compares each row's path with MyConfig.getDefautlFontPath to
 * highlight the chosen font, and draws each name in its own typeface.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.HorizontalListView;
import com.dordenor.doushang.ui.view.ViewHolder;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.TTFParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener {
	private Button mBackButton;
	private TextView mVersion;
	private TextView mSavePictureTextView, mSaveVideoTextView,mFontTypefaceTextView;
	private HorizontalListView mFontTypefaceListView;
	/**
	 * The adapter is built on this same list, so a click position indexes straight into it; after
	 * onCreate, index 0 holds the "/Default" placeholder.
	 */
	private ArrayList<File> mFontTypefaceList = new ArrayList<File>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		
		mVersion = (TextView) findViewById(R.id.version);
		mFontTypefaceListView = (HorizontalListView) findViewById(R.id.font_typeface_setting);
		mSavePictureTextView = (TextView) findViewById(R.id.save_picture_path);
		mSaveVideoTextView = (TextView) findViewById(R.id.save_video_path);
		mFontTypefaceTextView = (TextView) findViewById(R.id.font_typeface_path);
		
		mBackButton = (Button) findViewById(R.id.back);
		// Each path label is the localized prefix string followed by the folder path from
		// AllConstanceData.
		mSavePictureTextView.setText(getResources().getString(R.string.save_pic_path)
				+ AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
		mSaveVideoTextView.setText(getResources().getString(R.string.save_video_path)
				+ AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
		mBackButton.setOnClickListener(this);
		
		mVersion.setText(getResources().getString(R.string.current_version_name)+getString(R.string.version_name));
		
		mFontTypefaceTextView.setText(getResources().getString(R.string.font_path)
				+ AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName));
		
		// convert recognises this entry by the absolute path "/Default".
		File defautFontFile= new File("/Default");
		// The list is still empty here, so the placeholder becomes the first row shown.
		mFontTypefaceList.add(0,defautFontFile);
		// App-folder fonts come before system fonts; a font present in both folders appears twice.
		mFontTypefaceList.addAll(getArrayListFromDirPath(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName)));
		mFontTypefaceList.addAll(getArrayListFromDirPath(AllConstanceData.DefaultSystemFontPath));
		FontTypeFaceAdapter fontAdapter = new FontTypeFaceAdapter(this,mFontTypefaceList,R.layout.font_horizontal_list_item);
		mFontTypefaceListView.setAdapter(fontAdapter);
		mFontTypefaceListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder stores "/Default" as the chosen path, which convert later
				// matches to show the default face.
				MyConfig.setDefautWaterFontTypeface(SettingActivity.this, mFontTypefaceList.get(position).getAbsolutePath());
				// Rebinding the rows makes convert compare each path with the new setting again,
				// so the highlight moves to the tapped entry.
				fontAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}

	}
	
	/**
	 * Returns the .ttf files directly inside dirPath whose names do not start with a dot, or an
	 * empty list when the path does not exist. For example "a.ttf" is kept, while ".a.ttf" and
	 * "a.TTF" are dropped, because endsWith is case-sensitive.
	 */
	public List<File> getArrayListFromDirPath(String dirPath){
		File baseFilePath = new File(dirPath);
		if (!baseFilePath.exists()) {
			return new ArrayList<File>();
		}
		
		File[] fontFiles = baseFilePath.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".ttf") && !name.startsWith(".");
			}
		});
		// listFiles gives null when the path is not a readable directory
		if (fontFiles == null) {
			return new ArrayList<File>();
		}
		// File.listFiles does not promise any order, so font order within one folder can differ
		// between devices.
		return Arrays.asList(fontFiles);
		
	}
	class FontTypeFaceAdapter extends MyAbstractAdapter<File> {
		protected ArrayList<String> mSelectedImage = new ArrayList<String>();

		public FontTypeFaceAdapter(Context mContext, List<File> mDatas,
				int itemLayoutId) {
			super(mContext, mDatas, itemLayoutId);
			
		}

		public ArrayList<String> getSelectArrayList() {
			return mSelectedImage;
		}

		public void setSelectArrayList(ArrayList<String> mSelectArrayList) {
			this.mSelectedImage = mSelectArrayList;
		}

		@Override
		public void convert(ViewHolder helper, final File item, final int position) {
			String absoluteFontPath = item.getAbsolutePath();
			TextView fontName = (TextView) helper.getView(R.id.font_name);
			if(absoluteFontPath.equalsIgnoreCase(MyConfig.getDefautlFontPath(SettingActivity.this))){
				fontName.setBackgroundColor(Color.parseColor("#fe7c09"));
				fontName.setTextColor(Color.parseColor("#ffffff"));
			}else{
				fontName.setBackgroundColor(Color.parseColor("#33fe7c09"));
				fontName.setTextColor(Color.parseColor("#000000"));
			}
			fontName.setTag(absoluteFontPath);
			// The placeholder is not a real file, so it skips parsing and shows the system default
			// face with a localized label.
			if(absoluteFontPath.equalsIgnoreCase("/Default")){
				fontName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
				fontName.setText(SettingActivity.this.getResources().getString(R.string.default_font));
			}else{
				try {
					String name = new TTFParser().parse(absoluteFontPath);
					// Keeps only the part of the parsed name before the first space, or else
					// before the first hyphen. For example "Foo Bar-Bold" gives "Foo" and
					// "Foo-Bold" gives "Foo". A fixed suffix is then appended.
					if(name.contains(" ")){
						name=name.split(" ")[0];
					}else if(name.contains("-")){
						name=name.split("-")[0];
					}
					name+="(k王)";
					fontName.setTypeface(Typeface.createFromFile(absoluteFontPath));
					fontName.setText(name);
				} catch (IOException e) {
					e.printStackTrace();
					fontName.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
					fontName.setText(item.getName());
				}
			}
		}
	}
	
}
