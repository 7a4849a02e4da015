/*
 * A read-only buyer-list entry for one period: the user's id, picture and name, the number of
 * units bought, and the purchase time.
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * One purchase in a period's buyer list: who bought, how many units, and when.
 */
public class BuyUser {
	private String userid;
	private String userimg;
	private String username;
	/**
	 * A long, so large unit counts do not overflow an int.
	 */
	private long times;
	private String shoptime;

	public BuyUser(String userid, String userimg, String username, long times,
			String shoptime) {
		this.userid = userid;
		this.userimg = userimg;
		this.username = username;
		this.times = times;
		this.shoptime = shoptime;
	}

	public String getUserid() {
		return userid;
	}

	public String getUserimg() {
		return userimg;
	}

	public String getUsername() {
		return username;
	}

	public long getTimes() {
		return times;
	}

	public String getShoptime() {
		return shoptime;
	}
}
