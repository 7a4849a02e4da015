/*
 * Carries one goods record for UserGoodsAdapter2, which reads username to choose the row kind. The
 * first constructor leaves username null, so the adapter draws an in-progress row from goodsprice
 * and partin. The second sets username, opencode and opentime, so the adapter draws a finished
 * row. Neither constructor sets userimg, isopen or showflag; those change only through their
 * setters.
 */
package com.garrevo.app.android.yiyuangou.model;

public class UserGoods2 {
	private int periodid;
	private int countid;
	private String goodsimg;
	private String goodsname;
	/**
	 * Used as a divisor for the progress bar in UserGoodsAdapter2, so in-progress records need it
	 * nonzero.
	 */
	private long goodsprice;
	/**
	 * Remaining count shown by the adapter is goodsprice minus this; 50 and 20 give 30.
	 */
	private long partin;
	private String userimg;
	/**
	 * Null means in progress and non-null means finished; the adapter prints it after a fixed
	 * prefix even when empty.
	 */
	private String username;
	private long opencode;
	private String opentime;
	private int goodsid;
	private int isopen;
	private int showflag;
	
	public int getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public long getPartin() {
		return partin;
	}

	public void setPartin(long partin) {
		this.partin = partin;
	}
	
	public int getCountid() {
		return countid;
	}

	public void setCountid(int countid) {
		this.countid = countid;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public int getShowflag() {
		return showflag;
	}

	public void setShowflag(int showflag) {
		this.showflag = showflag;
	}

	/**
	 * Leaves username null, so goodsprice and partin must be set for the in-progress row to show
	 * sensible counts.
	 */
	public UserGoods2(int periodid, int countid, String goodsimg,
			String goodsname, long goodsprice, int goodsid, long partin) {
		super();
		this.periodid = periodid;
		this.countid = countid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.goodsprice = goodsprice;
		this.goodsid = goodsid;
		this.partin = partin;
	}

	/**
	 * Leaves goodsprice and partin at 0; a finished row never reads them.
	 */
	public UserGoods2(int peroidid, String goodsimg, String goodsname,
			String username, long opencode, String opentime, int goodsid, int countid) {
		super();
		this.periodid = peroidid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.username = username;
		this.opencode = opencode;
		this.opentime = opentime;
		this.goodsid = goodsid;
		this.countid = countid;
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
		return "ToOpenGoods [goodsimg=" + goodsimg + ", goodsname=" + goodsname
				+ ", goodsprice=" + goodsprice + "]";
	}

	/**
	 * The int value is widened to long; both overloads store the same value.
	 */
	public void setGoodsprice(int goodsprice) {
		this.goodsprice = goodsprice;
	}

	public int getPeriodid() {
		return periodid;
	}

	public void setPeriodid(int periodid) {
		this.periodid = periodid;
	}

}
