package com.syvolin.goods;

/** A coin pack: the coins (score) it adds to the balance. */
public class GoodsCoin extends Goods {
	private int score;

	public GoodsCoin(int id, int class_id, int detail_id, String name, float price, int score) {
		super(id, class_id, detail_id, name, price);
		this.score = score;
	}

	public int getScore() {
		return score;
	}
}
