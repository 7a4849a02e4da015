/*
 * Plain data holder for one cart entry: goods and period ids, name, image string, neednumber and
 * partnumber counts, and the chosen number of times, each with a getter and setter.
 */
package com.garrevo.app.android.yiyuangou.model;

public class CartGoods {
	private int periodid;
	private int goodsid;
	private String goodsimg;
	private long neednumber;
	private long partnumber;
	private String goodsname;
	private int times;
	
	/**
	 * Takes goodsid before periodid, unlike the field order, so callers must pass them in this
	 * order; swapping the two ints still compiles.
	 */
	public CartGoods(int goodsid, int periodid, String goodsname, String goodsimg,
			long neednumber, long partnumber, int times) {
		this.periodid = periodid;
		this.goodsid = goodsid;
		this.goodsimg = goodsimg;
		this.neednumber = neednumber;
		this.partnumber = partnumber;
		this.goodsname = goodsname;
		this.times = times;
	}
	
	public int getPeriodid() {
		return periodid;
	}
	public void setPeriodid(int periodid) {
		this.periodid = periodid;
	}
	public int getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}
	public String getGoodsimg() {
		return goodsimg;
	}
	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}
	public long getNeednumber() {
		return neednumber;
	}
	public void setNeednumber(long neednumber) {
		this.neednumber = neednumber;
	}
	public long getPartnumber() {
		return partnumber;
	}
	public void setPartnumber(long partnumber) {
		this.partnumber = partnumber;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
}
