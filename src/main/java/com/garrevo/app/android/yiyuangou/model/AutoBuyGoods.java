/*
 * A read-only auto-buy entry. It names the goods by id, name, image and price, and holds two
 * counts: units per period and number of periods. All values are fixed by the constructor.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * One auto-buy entry: a goods, how many units per period (times) and for how many periods.
 */
public class AutoBuyGoods {
	private String goodsimg;
	private int goodsid;
	private String goodsname;
	/**
	 * A whole number; this class holds no fractional price.
	 */
	private int goodsprice;
	private int howmanytimes;
	private int howmanyperiod;

	/**
	 * The two count arguments are adjacent ints, so passing them in swapped order still compiles.
	 */
	public AutoBuyGoods(String goodsimg, int goodsid, String goodsname,
			int goodsprice, int howmanytimes, int howmanyperiod) {
		this.goodsimg = goodsimg;
		this.goodsid = goodsid;
		this.goodsname = goodsname;
		this.goodsprice = goodsprice;
		this.howmanytimes = howmanytimes;
		this.howmanyperiod = howmanyperiod;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public int getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public int getGoodsprice() {
		return goodsprice;
	}

	public int getHowmanytimes() {
		return howmanytimes;
	}

	public int getHowmanyperiod() {
		return howmanyperiod;
	}
}
