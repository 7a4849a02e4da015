/*
 * Holds a goods image as an already decoded Bitmap together with the neednumber and partnumber
 * counts as ints, each with a getter and setter.
 */
package com.garrevo.app.android.yiyuangou.model;

import android.graphics.Bitmap;

public class HomeGoods {
	private Bitmap goodsimg;
	private int neednumber;
	private int partnumber;
	public HomeGoods(Bitmap goodsimg, int neednumber, int partnumber) {
		super();
		this.goodsimg = goodsimg;
		this.neednumber = neednumber;
		this.partnumber = partnumber;
	}
	
	public Bitmap getGoodsimg() {
		return goodsimg;
	}
	public void setGoodsimg(Bitmap goodsimg) {
		this.goodsimg = goodsimg;
	}
	public int getNeednumber() {
		return neednumber;
	}
	public void setNeednumber(int neednumber) {
		this.neednumber = neednumber;
	}
	public int getPartnumber() {
		return partnumber;
	}
	public void setPartnumber(int partnumber) {
		this.partnumber = partnumber;
	}
}
