/*
 * Mutable bean with no logic; both fields stay null until their setters are called.
 */
package com.dordenor.doushang.model;

/** 首页广告轮播的一项：图片地址和说明。 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
