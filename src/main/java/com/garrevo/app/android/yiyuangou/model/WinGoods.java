/*
 * A won-goods record with name, picture, price, opening code, opening time, period and goods id.
 * Everything except goodsid can be changed later.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * Holds one goods record as built by its constructor. Every field is replaced only through the
 * setters and nothing is checked.
 */
public class WinGoods {
	private String goodsname;
	private String goodsimg;
	/**
	 * price and opencode are both long, so they can take any 64-bit value.
	 */
	private long price;
	private long opencode;
	private String opentime;
	private int countid;
	/**
	 * The only field without a setter, so it keeps the constructor's value for the life of the
	 * object.
	 */
	private int goodsid;
	
	/**
	 * Argument order is goodsname, goodsimg, price, opencode, opentime, countid, goodsid. The two
	 * long arguments sit next to each other, so a swap compiles unnoticed.
	 */
	public WinGoods(String goodsname, String goodsimg, long price, long opencode,
			String opentime, int countid, int goodsid) {
		this.goodsname = goodsname;
		this.goodsimg = goodsimg;
		this.price = price;
		this.opencode = opencode;
		this.opentime = opentime;
		this.countid = countid;
		this.goodsid = goodsid;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public long getOpencode() {
		return opencode;
	}

	public void setOpencode(long opencode) {
		this.opencode = opencode;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public int getCountid() {
		return countid;
	}

	public void setCountid(int countid) {
		this.countid = countid;
	}

	public int getGoodsid() {
		return goodsid;
	}
}
