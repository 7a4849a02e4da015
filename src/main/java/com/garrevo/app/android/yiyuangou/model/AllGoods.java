/*
 * Holds one goods entry for a period: its ids, image name, name, and two counts, neednumber and
 * partnumber. AllGoodsAdapter turns these counts into a progress bar and a remaining count, and
 * shows a new badge when isnew is 1.
 */
package com.garrevo.app.android.yiyuangou.model;

public class AllGoods {
	private int periodid;
	private int goodsid;
	private String goodsimg;
	/**
	 * This is a long, like partnumber; the adapter divides by it, so it must be above zero.
	 */
	private long neednumber;
	private long partnumber;
	private String goodsname;
	private int countid;
	private int isnew;

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getCountid() {
		return countid;
	}

	public void setCountid(int countid) {
		this.countid = countid;
	}

	/**
	 * The arguments run goodsid then periodid, the reverse of the field order; both are int, so
	 * swapping them still compiles.
	 */
	public AllGoods(int goodsid, int periodid, String goodsname,
			String goodsimg, long neednumber, long partnumber, int countid,
			int isnew) {
		this.periodid = periodid;
		this.goodsid = goodsid;
		this.goodsimg = goodsimg;
		this.neednumber = neednumber;
		this.partnumber = partnumber;
		this.goodsname = goodsname;
		this.countid = countid;
		this.isnew = isnew;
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

}
