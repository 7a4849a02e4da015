/*
 * A read-only choice in the auto-buy goods spinner, carrying the goods id, price and image next to
 * its name.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * A goods offered in the auto-buy spinner. toString gives the name, which the spinner shows.
 */
public class AutoBuyGoodsDrop {
	private String goodsname;
	private int goodsid;
	private int goodsprice;
	private String goodsimg;

	public AutoBuyGoodsDrop(String goodsname, int goodsid, int goodsprice,
			String goodsimg) {
		this.goodsname = goodsname;
		this.goodsid = goodsid;
		this.goodsprice = goodsprice;
		this.goodsimg = goodsimg;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public int getGoodsid() {
		return goodsid;
	}

	public int getGoodsprice() {
		return goodsprice;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	/**
	 * ArrayAdapter renders each item with toString, so the spinner shows just the goods name.
	 */
	@Override
	public String toString() {
		return goodsname;
	}
}
