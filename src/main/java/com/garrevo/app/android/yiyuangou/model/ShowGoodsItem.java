/*
 * A read-only won-goods entry with its period, prize state and show status. isshow is set through
 * the constructors but has no getter.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * A won goods in the "my shows" list. flag: 0 not reviewed, 1 under review, 2 rejected (about
 * holds the reason), 3 expired.
 */
public class ShowGoodsItem {
	private int goodsid;
	private String goodsimg;
	private String goodsname;
	private int countid;
	private int isshow;
	private int isget;
	private String about;
	private int flag;

	public ShowGoodsItem(int goodsid, String goodsimg, String goodsname,
			int countid, int isshow, int isget, int flag) {
		// The short form leaves about null, since only a rejected entry carries a reason.
		this(goodsid, goodsimg, goodsname, countid, isshow, isget, null, flag);
	}

	/**
	 * about sits just before flag, so callers pass the reason in seventh place.
	 */
	public ShowGoodsItem(int goodsid, String goodsimg, String goodsname,
			int countid, int isshow, int isget, String about, int flag) {
		this.goodsid = goodsid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.countid = countid;
		this.isshow = isshow;
		this.isget = isget;
		this.about = about;
		this.flag = flag;
	}

	public int getGoodsid() {
		return goodsid;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public int getCountid() {
		return countid;
	}

	public int getIsget() {
		return isget;
	}

	public String getAbout() {
		return about;
	}

	public int getFlag() {
		return flag;
	}
}
