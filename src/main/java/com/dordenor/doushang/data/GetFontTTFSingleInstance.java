/*
 * Builds one in-memory list of fonts for a picker: first a fixed catalogue of downloadable fonts
 * that all map to the official font folder, then every .ttf file found in the app's font folder
 * and the system font folder. Local files get their shown name by parsing the font itself, falling
 * back to the file name. The list is filled lazily on the first getFontArrayList call and rebuilt
 * from scratch whenever init runs.
 */
package com.dordenor.doushang.data;

import com.dordenor.doushang.utils.TTFParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetFontTTFSingleInstance {
	
	private static GetFontTTFSingleInstance myInstance;
	
	// data field
	private ArrayList<FontInfo> fontList;
	
	/**
	 * Created on first call and reused afterwards; its list stays empty until init runs.
	 */
	public static GetFontTTFSingleInstance instance() {
		if (myInstance == null) {
			myInstance = new GetFontTTFSingleInstance();
		}
		return myInstance;
	}

	/**
	 * A fresh list replaces the old one, so repeated calls rebuild rather than append, and
	 * catalogue entries always come before local files.
	 */
	public void init() {
		fontList = new ArrayList<FontInfo>();
		myInstance.initFontList();
		myInstance.initLocalFontList();
	}


	public GetFontTTFSingleInstance() {
		fontList = new ArrayList<FontInfo>();
	}
	
	/**
	 * The constructor leaves the list empty, so the first call triggers init; the catalogue alone
	 * adds twelve entries, so on the shared instance later calls return the filled list without
	 * rescanning folders.
	 */
	public ArrayList<FontInfo> getFontArrayList() {
		if (fontList == null || fontList.size() == 0) {
			GetFontTTFSingleInstance.instance().init();
		}
		return fontList;
	}
	
	private void initLocalFontList() {
		// Copying into a new ArrayList is needed because getArrayListFromDirPath may return an
		// Arrays.asList view, which is fixed-size and would reject the addAll below.
		ArrayList<File> list = new ArrayList<File>(getArrayListFromDirPath(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName)));
		//获取常用中文字体src
		list.addAll(getArrayListFromDirPath(AllConstanceData.DefaultSystemFontPath));
		
		for (int i = 0; i < list.size(); i++) {
			TTFParser ttfParser = new TTFParser();// 解析的字体
			String fontName = list.get(i).getName();
			// On IOException the file name stays as the shown name, so an unreadable font still
			// appears in the list.
			try {
				fontName = ttfParser.parse(list.get(i).getParent() + File.separator + list.get(i).getName());
			} catch (IOException e) {
			}
			// Local entries carry a null url, unlike catalogue entries; nothing removes duplicates
			// between the two folders.
			FontInfo info = new FontInfo(fontName, null,
				list.get(i).getParent(),
				list.get(i).getName());

			fontList.add(info);
		}
	}
	
	/**
	 * Returns an empty list when the folder is missing or cannot be listed. The filter accepts
	 * names ending in ".ttf" or ".TTF" (not mixed case such as ".Ttf"), rejects names starting
	 * with ".", and requires the listed folder's absolute path to equal dirPath ignoring case, so
	 * dirPath must be absolute with no trailing separator: "/x/font/" rejects every file because
	 * the folder reports "/x/font".
	 */
	private List<File> getArrayListFromDirPath(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			return new ArrayList<File>();
		}
		File[] files = file.listFiles(new FilenameFilter() {
			public boolean accept(File file, String s) {
				if ((s.endsWith(".ttf") || s.endsWith(".TTF")) && !s.startsWith(".")) { // 判断是否为字体文件
					if (file.getAbsolutePath().equalsIgnoreCase(dirPath)) {
						return true;
					}
					return false;
				}
				return false;
			}
		});
		// Not a directory or not readable
		if (files == null) {
			return new ArrayList<File>();
		}
		return Arrays.asList(files);
	}
	
	/**
	 * Each catalogue entry pairs a display name, whose parenthesised part gives the download size,
	 * with a download address and the file name it is stored under in the official font folder.
	 */
	private void initFontList() {
		String showName;
		String url;
		
		showName = "毛泽东字体(2.4M)";
		url = "http://fonts.example/ttf/maozedong.ttf";
		// Recomputed per entry but always the same folder, so every catalogue entry's
		// getFontAbsolutePath points into it.
		String filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		FontInfo info = new FontInfo(showName, url,
				filePath,
				"毛泽东字体.ttf");
		fontList.add(info);
		
		showName = "微软雅黑(15.4M)";
		url = "http://fonts.example/ttf/msyh.ttf";
		filePath = AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"微软雅黑.ttf");
		fontList.add(info);
	
		
		showName = "柳体(4.5M)";
		url = "http://fonts.example/ttf/liuti.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"柳体.ttf");
		fontList.add(info);


		showName = "站酷高端黑(3.8M)";
		url = "http://fonts.example/ttf/kuzhangaoduanhei.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"站酷高端黑.ttf");
		fontList.add(info);

		
		showName = "方正仿宋(3.4M)";
		url = "http://fonts.example/ttf/Redocn.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"方正仿宋.ttf");
		fontList.add(info);



		// -----------------EN-----------------
		showName = "AROLY(424k)";
		url = "http://fonts.example/ttf/AROLY.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"AROLY.ttf");
		fontList.add(info);

		showName = "CATHEDRAL_normal_Mariag(26k)";
		url = "http://fonts.example/ttf/CATHEDRAL_normal_Mariag.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"CATHEDRAL_normal_Mariag.ttf");
		fontList.add(info);


		showName = "Castro(34k)";
		url = "http://fonts.example/ttf/Castro.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"Castro.ttf");
		fontList.add(info);

		showName = "SIMPLIFICA-Typeface(56k)";
		url = "http://fonts.example/ttf/SIMPLIFICATypeface.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"SIMPLIFICA-Typeface.ttf");
		fontList.add(info);

		showName = "Motorless-Default(44k)";
		url = "http://fonts.example/ttf/Motorless-Default.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"Motorless-Default.ttf");
		fontList.add(info);

		showName = "Motorless-Drilled(163k)";
		url = "http://fonts.example/ttf/Motorless-Drilled.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"Motorless-Drilled.ttf");
		fontList.add(info);

		showName = "Motorless-Hammered(163k)";
		url = "http://fonts.example/ttf/Motorless-Hammered.ttf";
		filePath = AllConstanceData
				.getNamePath(AllConstanceData.FontOfficialTypeFacePathName);
		info = new FontInfo(showName, url,
				filePath,
				"Motorless-Hammered.ttf");
		fontList.add(info);
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing GetFontTTFSingleInstance;
	 * both constructors start isDownloading as false.
	 */
	public class FontInfo {
		public String showName;
		public String url;
		public String downloadFileName;
		public String dir;
		public boolean isDownloading;



		public FontInfo() {
			url = null;
			isDownloading = false;
		}

		public FontInfo(String showName, String url, String dir, String downloadFileName) {
			isDownloading = false;
			this.showName = showName;
			this.url = url;
			this.downloadFileName = downloadFileName;
			this.dir = dir;
		}

		/**
		 * Joins dir and file name with the platform separator, e.g. dir "/a/Font" and "x.ttf" give
		 * "/a/Font/x.ttf".
		 */
		public String getFontAbsolutePath() {
			return dir + File.separator + downloadFileName;
		}
	}

}
