/*
 * Plain mutable holder of a goods id and name with two counts, howmanytimes and howmanyperiodid,
 * and no checks on any value.
 */
package com.garrevo.app.android.yiyuangou.model;

public class SaveAutoBuyGoods {
	private String goodsname;
	private int goodsid;
	private int howmanytimes;
	private int howmanyperiodid;
	
	
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public int getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}
	public int getHowmanytimes() {
		return howmanytimes;
	}
	public void setHowmanytimes(int howmanytimes) {
		this.howmanytimes = howmanytimes;
	}
	public int getHowmanyperiodid() {
		return howmanyperiodid;
	}
	public void setHowmanyperiodid(int howmanyperiodid) {
		this.howmanyperiodid = howmanyperiodid;
	}
	
	/**
	 * Takes goodsid before goodsname, the reverse of the field order; the last two ints are
	 * positional, so swapping them still compiles.
	 */
	public SaveAutoBuyGoods(int goodsid, String goodsname,int howmanytimes,int howmanyperiodid) {
		super();
		this.goodsid = goodsid;
		this.goodsname = goodsname;
		this.howmanytimes = howmanytimes;
		this.howmanyperiodid = howmanyperiodid;
	}
	
}
