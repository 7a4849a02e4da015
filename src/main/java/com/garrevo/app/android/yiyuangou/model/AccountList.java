/*
 * A read-only ledger entry: time, goods name, a numeric type and an amount, all fixed by the
 * constructor. The amount is a double, so a whole amount such as 5 prints as "5.0".
 */
package com.garrevo.app.android.yiyuangou.model;

/**
 * One line of the user's gold ledger.
 */
public class AccountList {
	private String time;
	private String goodsname;
	private int type;
	private double howmany;

	public AccountList(String time, String goodsname, int type, double howmany) {
		this.time = time;
		this.goodsname = goodsname;
		this.type = type;
		this.howmany = howmany;
	}

	public String getTime() {
		return time;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public int getType() {
		return type;
	}

	public double getHowmany() {
		return howmany;
	}
}
