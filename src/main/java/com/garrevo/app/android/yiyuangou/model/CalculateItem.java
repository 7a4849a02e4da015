/*
 * Holds one row of a calculation list, where flag decides which fields matter. Flags 1 and 3 use
 * day, time, data and username, flag 2 uses stoptime, and flag 4 uses plusresult, price and the
 * derived result. Each constructor sets only its own group, leaving the other fields null or zero.
 */
package com.garrevo.app.android.yiyuangou.model;

public class CalculateItem {
	private int flag;
	private String day;
	private String time;
	private String data;
	private String username;
	private long plusresult;
	private long price;
	private String stoptime;
	
	
	//2
	public String getStoptime() {
		return stoptime;
	}

	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}

	//4
	public long getPlusresult() {
		return plusresult;
	}

	public void setPlusresult(long plusresult) {
		this.plusresult = plusresult;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	/**
	 * Only the flag-4 constructor fills this, through calculateResult; calling setPlusresult or
	 * setPrice later does not recompute it.
	 */
	private long result;
	
	
	public long getResult() {
		return result;
	}

	public void setResult(long result) {
		this.result = result;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	//1,3
	public CalculateItem(String day, String time, String data, String username, int flag) {
		super();
		this.day = day;
		this.time = time;
		this.data = data;
		this.flag = flag;
		this.username = username;
	}
	//2
	public CalculateItem(String stoptime, int flag) {
		this.stoptime = stoptime;
		this.flag = flag;
	}
	//4
	public CalculateItem(long plusresult, long price, int flag) {
		this.plusresult = plusresult;
		this.price = price;
		this.flag = flag;
		this.result = calculateResult(plusresult,price);
	}
	
	/**
	 * Returns the remainder, e.g. 123456789 % 100 = 89; a price of 0 throws ArithmeticException,
	 * as long modulo by zero does in Java.
	 */
	private long calculateResult(long plusresult,long price) {
		return plusresult%price;
	}
	
	
	
}
