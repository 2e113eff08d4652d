package com.syvolin.goods;

/** A VIP plan: the group it grants and for how many days. */
public class GoodsVip extends Goods {
	private int group_id;
	private int days;

	public GoodsVip(int id, int class_id, int detail_id, String name, float price, int group_id, int days) {
		super(id, class_id, detail_id, name, price);
		this.group_id = group_id;
		this.days = days;
	}

	public int getGroupId() {
		return group_id;
	}

	public int getDays() {
		return days;
	}

	/** 366 days and more read as years, 30 and more as months, else days. */
	public String getDaysString() {
		if (days >= 366 * 50) {
			return "永久";
		} else if (days >= 365) {
			return days / 365 + "年";
		} else if (days >= 30) {
			return days / 30 + "个月";
		}
		return days + "天";
	}
}
