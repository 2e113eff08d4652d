package com.syvolin.goods;

import com.syvolin.manager.TemplateManager;
import com.syvolin.utils.MD5Config;

import java.io.File;

/**
 * A static template of the store. Its file is downloaded from real_url under one of the hosts the
 * store screens name and kept encrypted as MD5(full url) + TemplateManager.SaveFileExs.
 * downloadTag: -1 not downloaded, 0 present, 1 downloading, 2 downloaded.
 */
public class GoodsStaticTemplate {
	public static final String[] FILE_HOSTS = {"http://www.apphost.example/files/",
			"http://www.app-store.example/templates/", "http://www.template-host.example/app/"};
	private int id;
	private int class_id;
	private String name;
	private String preview_url;
	private String real_url;
	private long size;
	private int downloadTag = -1;
	public int currentValue = 0;

	public GoodsStaticTemplate() {
	}

	public GoodsStaticTemplate(int id, int class_id, String name, String preview_url, String real_url, long size) {
		this.id = id;
		this.class_id = class_id;
		this.name = name;
		this.preview_url = preview_url;
		this.real_url = real_url;
		this.size = size;
		if (new File(getStaticTemplateAbsolutePath()).exists()) {
			downloadTag = 0;
		}
	}

	public int getId() {
		return id;
	}

	public int getClassId() {
		return class_id;
	}

	public String getName() {
		return name;
	}

	public String getPreviewUrl() {
		return preview_url;
	}

	public String getRealUrl() {
		return real_url;
	}

	public int getDownloadTag() {
		return downloadTag;
	}

	public void setDownloadTag(int downloadTag) {
		this.downloadTag = downloadTag;
	}

	public String getSizeName() {
		if (size >= 1024 * 1024) {
			return String.format("%.1fM", size / 1048576f);
		}
		return String.format("%.1fK", size / 1024f);
	}

	/** The encrypted copy of this template that exists, else where the first host's copy goes. */
	public String getStaticTemplateAbsolutePath() {
		String first = null;
		for (String dir : new String[]{TemplateManager.StaticTemplateTempPathName, TemplateManager.StaticTemplatePathName}) {
			for (String host : FILE_HOSTS) {
				String path = TemplateManager.getNamePath(dir) + File.separator
						+ MD5Config.generatePassword(host + real_url) + TemplateManager.SaveFileExs;
				if (first == null) first = path;
				if (new File(path).exists()) return path;
			}
		}
		return first;
	}
}
