package com.syvolin.goods;

/** A class of stickers or templates; number counts its items. */
public class GoodsClass {
	private int id;
	private int parent_id;
	private String name;
	private int number;

	public GoodsClass(int id, int parent_id, String name, int number) {
		this.id = id;
		this.parent_id = parent_id;
		this.name = name;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parent_id;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}
}
