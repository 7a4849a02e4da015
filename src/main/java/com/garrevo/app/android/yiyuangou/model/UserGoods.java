/*
 * Backs the rows of UserGoodsAdapter, which reads goodsimg, goodsname, countid and goodsid for
 * every row and then one subset depending on the row kind. The first and third constructors leave
 * username and isshow null, so they give in-progress rows built from goodsprice and partin. The
 * second and fourth set username and opencode, giving finished rows unless isshow is later set.
 * The fifth is the only constructor that sets isshow.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * One row for UserGoodsAdapter, which picks the layout from which fields are null. A set isshow
 * gives the show row; otherwise a null username gives the in-progress row, and a set one the
 * finished row. Each constructor fills a different subset and the rest stay 0 or null.
 */
public class UserGoods {

	private int periodid;
	private int countid;
	private String goodsimg;
	private String goodsname;
	/**
	 * Divisor for the progress percentage in UserGoodsAdapter, so an in-progress row needs it
	 * nonzero; the long division there throws ArithmeticException on 0.
	 */
	private long goodsprice;
	/**
	 * UserGoodsAdapter shows goodsprice minus this as the remaining count, e.g. price 120 and
	 * partin 30 shows 90 left.
	 */
	private long partin;
	private String userimg;
	/**
	 * Its nullness decides the row kind; an empty string still counts as set, giving a finished
	 * row with the winner text left unset.
	 */
	private String username;
	private long opencode;
	private String opentime;
	private int goodsid;
	private int isopen;
	private int showflag;
	/**
	 * Any non-null value, empty string included, selects the show layout and wins over username.
	 */
	private String isshow;
	
	public int getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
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

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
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

	/**
	 * Sets no username or isshow, so the adapter renders this as an in-progress row with need,
	 * joined and left counts.
	 */
	public UserGoods(int periodid, int countid, String goodsimg,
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
	 * Sets username, so this becomes a finished row; goodsprice and partin stay 0 and are not read
	 * for that kind.
	 */
	public UserGoods(int peroidid, String goodsimg, String goodsname,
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


	/**
	 * Like the first constructor but without periodid and with isopen and showflag; still an
	 * in-progress row because username stays null.
	 */
	public UserGoods(int countid, String goodsimg, String goodsname,
			long goodsprice, int goodsid, long partin, int isopen, int showflag) {
		super();
		this.countid = countid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.goodsprice = goodsprice;
		this.goodsid = goodsid;
		this.partin = partin;
		this.isopen = isopen;
		this.showflag = showflag;
	}
	
	/**
	 * Same fields as the second constructor minus periodid, which stays 0.
	 */
	public UserGoods(String goodsimg, String goodsname, String username,
			long opencode, String opentime, int goodsid, int countid) {
		super();
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.username = username;
		this.opencode = opencode;
		this.opentime = opentime;
		this.goodsid = goodsid;
		this.countid = countid;
	}

	/**
	 * The only constructor that sets isshow; price, partin and username are left at defaults
	 * because the show row reads only image, name, count and goods id.
	 */
	public UserGoods(int goodsid, int countid, String goodsimg,
			String goodsname, String isshow) {
		super();
		this.goodsid = goodsid;
		this.countid = countid;
		this.goodsimg = goodsimg;
		this.goodsname = goodsname;
		this.isshow = isshow;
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
	 * The int value is widened to long, giving the same stored price as the long overload.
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
