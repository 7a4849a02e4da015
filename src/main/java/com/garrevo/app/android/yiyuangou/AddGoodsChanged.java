/*
 * Holds the data of one goods entry: its id, name, period id, price, image, a participation count
 * and countid. Every field but the goods id has a setter, so the id stays as the constructor set
 * it.
 */
package com.garrevo.app.android.yiyuangou;

public class AddGoodsChanged {
	
	/**
	 * Read through getGoodsId; with no setter, only the constructor assigns it.
	 */
	private int clickgoodsid;
	private String goodsnameString;
	private int periodid;
	private long goodsprice;
	private String goodsimg;
	private long partin;
	private int countid;
	
	
	
	public int getCountid() {
		return countid;
	}

	public void setCountid(int countid) {
		this.countid = countid;
	}

	public AddGoodsChanged(
			int clickgoodsid,
			String goodsnameString,
			int periodid,
			long goodsprice,
			String goodsimg,
			long partin,
			int countid) {
		super();
		this.clickgoodsid = clickgoodsid;
		this.goodsnameString = goodsnameString;
		this.periodid = periodid;
		this.goodsprice = goodsprice;
		this.goodsimg = goodsimg;
		// Passes through setPartin, which only assigns, so constructing and later updates store
		// partin the same way.
		setPartin(partin);
		this.countid = countid;
	}
	
	public int getGoodsId() {
		return clickgoodsid;
	}
	
	public String getGoodsName() {
		return goodsnameString;
	}

	public void setGoodsName(String goodsName) {
		this.goodsnameString = goodsName;
	}

	public int getPeriodid() {
		return periodid;
	}

	public void setPeriodid(int periodid) {
		this.periodid = periodid;
	}

	public long getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(long goodsprice) {
		this.goodsprice = goodsprice;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public long getPartin() {
		return partin;
	}

	public void setPartin(long partin) {
		this.partin = partin;
	}
}
