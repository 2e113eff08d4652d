/*
 * Plain data holder for one sticker as parsed from the backend: its own id, its class id, a name,
 * and the image and thumbnail paths, read back through getters.
 */
package com.syvolin.goods;

/** A sticker; its image paths are relative to the sticker image host. */
public class GoodsStick {
	private int id;
	private int class_id;
	private String name;
	private String img_url;
	private String thumbnail_url;

	public GoodsStick() {
	}

	public GoodsStick(int id, int class_id, String name, String img_url, String thumbnail_url) {
		this.id = id;
		this.class_id = class_id;
		this.name = name;
		this.img_url = img_url;
		this.thumbnail_url = thumbnail_url;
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

	public String getImg_url() {
		return img_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}
}
