package com.syvolin.tensorflow;

/**
 * 风格列表的一项，id 为 assets 中风格图片的路径
 */
public class RecyclerEntity {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
