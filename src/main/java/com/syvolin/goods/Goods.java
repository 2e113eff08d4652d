package com.syvolin.goods;

/** A sold item of the backend: id, class, detail, name and price in yuan. */
public class Goods {
	protected int id;
	protected int class_id;
	protected int detail_id;
	protected String name;
	protected float price;

	public Goods(int id, int class_id, int detail_id, String name, float price) {
		this.id = id;
		this.class_id = class_id;
		this.detail_id = detail_id;
		this.name = name;
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public int getClassId() {
		return class_id;
	}

	public int getDetailId() {
		return detail_id;
	}

	public String getName() {
		return name;
	}

	public float getPrice() {
		return price;
	}
}
