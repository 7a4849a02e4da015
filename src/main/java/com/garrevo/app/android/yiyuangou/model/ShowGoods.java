/*
 * Mutable holder for one shown post: the posting user's id, image and name, the post's time, title
 * and content, all as strings, plus the int goods and count ids it refers to. No value is checked
 * or converted, so the time stays in whatever text form the caller supplies.
 */
package com.garrevo.app.android.yiyuangou.model;

public class ShowGoods {
	private String userid;
	private String userimg;
	private String username;
	private String showtime;
	private String showtitle;
	private String showcontent;
	private int goodsid;
	private int countid;
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserimg() {
		return userimg;
	}
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getShowtime() {
		return showtime;
	}
	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}
	public String getShowtitle() {
		return showtitle;
	}
	public void setShowtitle(String showtitle) {
		this.showtitle = showtitle;
	}
	public String getShowcontent() {
		return showcontent;
	}
	public void setShowcontent(String showcontent) {
		this.showcontent = showcontent;
	}
	
	public int getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}
	public int getCountid() {
		return countid;
	}
	public void setCountid(int countid) {
		this.countid = countid;
	}
	/**
	 * All eight fields are set positionally; the six strings come first, so mixing two of them up
	 * compiles without error.
	 */
	public ShowGoods(String userid, String userimg, String username,
			String showtime, String showtitle, String showcontent,int goodsid,int countid) {
		super();
		this.userid = userid;
		this.userimg = userimg;
		this.username = username;
		this.showtime = showtime;
		this.showtitle = showtitle;
		this.showcontent = showcontent;
		this.goodsid = goodsid;
		this.countid = countid;
	}
	
	
}
