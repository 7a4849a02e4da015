/*
 * Carries a goods image key, its screen x and y, and its width; AllGoodsAdapter posts one on
 * EventBus when an add-to-cart icon is tapped, taking x and y from getLocationOnScreen.
 */
package com.garrevo.app.android.yiyuangou.event;

public class FlyGoodsPic {
	String goodsimg;
	float x;
	float y;
	int picwidth;

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getPicwidth() {
		return picwidth;
	}

	public void setPicwidth(int picwidth) {
		this.picwidth = picwidth;
	}

	public FlyGoodsPic(String goodsimg, float x, float y, int picwidth) {
		this.goodsimg = goodsimg;
		this.x = x;
		this.y = y;
		this.picwidth=picwidth;
	}

}
