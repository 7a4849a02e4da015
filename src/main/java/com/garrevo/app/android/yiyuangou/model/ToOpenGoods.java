/*
 * Holds one goods record in one of two shapes, picked by the constructor used. The first
 * constructor fills period, count, image, name, price, lefttime and goods id. The second fills
 * image, user image, user name, howmany, price, opencode, opentime, user id, goods id and count
 * instead, so periodid, goodsname and lefttime stay 0 or null. Callers must know which constructor
 * built an instance, because the unset fields keep their Java defaults until a setter fills them.
 */
package com.garrevo.app.android.yiyuangou.model;

public class ToOpenGoods {

	/**
	 * Set only by the first constructor or setPeriodid; the second constructor leaves it 0.
	 */
	private int periodid;
	private int countid;
	private String goodsimg;
	private String goodsname;
	private long goodsprice;
	/**
	 * Set only by the first constructor or setLefttime, and is one of the four fields printed by
	 * toString.
	 */
	private long lefttime;
	private String userimg;
	private String username;
	/**
	 * howmany, opencode and opentime are set only by the second constructor or their setters, so a
	 * first-constructor instance reports 0, 0 and null.
	 */
	private int howmany;
	private long opencode;
	private String opentime;
	/**
	 * Kept as a String, unlike the int ids around it.
	 */
	private String userid;
	private int goodsid;
	
	public int getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getCountid() {
		return countid;
	}

	public void setCountid(int countid) {
		this.countid = countid;
	}

	
	public ToOpenGoods(int periodid, int countid, String goodsimg,
			String goodsname, long goodsprice, long lefttime, int goodsid) {
		super();
		this.periodid = periodid;
		this.countid = countid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.goodsprice = goodsprice;
		this.lefttime = lefttime;
		this.goodsid = goodsid;
	}

	/**
	 * Does not touch periodid, goodsname or lefttime, so toString on this shape prints
	 * goodsname=null and lefttime=0.
	 */
	public ToOpenGoods(String goodsimg, String userimg, String username,
			int howmany, long goodsprice, long opencode, String opentime,String userid, int goodsid, int countid) {
		super();
		this.goodsimg = goodsimg;
		this.userimg = userimg;
		this.username = username;
		this.howmany = howmany;
		this.goodsprice = goodsprice;
		this.opencode = opencode;
		this.opentime = opentime;
		this.userid = userid;
		this.goodsid = goodsid;
		this.countid = countid;
	}

	
	public int getPeriodid() {
		return periodid;
	}

	public void setPeriodid(int periodid) {
		this.periodid = periodid;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public long getGoodsprice() {
		return goodsprice;
	}

	public String getUserimg() {
		return userimg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public int getHowmany() {
		return howmany;
	}

	public void setHowmany(int howmany) {
		this.howmany = howmany;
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

	public void setGoodsprice(long goodsprice) {
		this.goodsprice = goodsprice;
	}

	@Override
	public String toString() {
		// Prints only image, name, price and lefttime; the user, code and id fields never appear.
		return "ToOpenGoods [goodsimg=" + goodsimg + ", goodsname=" + goodsname
				+ ", goodsprice=" + goodsprice + ", lefttime=" + lefttime + "]";
	}

	/**
	 * The int value is widened to long; an int argument resolves here and a long argument to the
	 * overload above, with the same stored result.
	 */
	public void setGoodsprice(int goodsprice) {
		this.goodsprice = goodsprice;
	}

	public long getLefttime() {
		return lefttime;
	}

	public void setLefttime(long lefttime) {
		this.lefttime = lefttime;
	}

}
