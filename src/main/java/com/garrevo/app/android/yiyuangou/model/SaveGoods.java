/*
 * Serializable record of one goods entry: image path, name, goods, count and period ids, a
 * quantity, a price, a participation figure and a total. It has only plain accessors, so any rule
 * on these values is kept by callers.
 */
package com.garrevo.app.android.yiyuangou.model;

import java.io.Serializable;

public class SaveGoods implements Serializable{

	/**
	 * Fixed version id, so Java serialization accepts a stream written by this class as long as
	 * this value stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsimg;
	private String goodsname;
	private int goodsid;
	private int goodsnum;
	private int countid;
	private int periodid;
	private long goodsprice;
	private long partin;
	private long total;
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	/**
	 * Leaves strings null and numbers 0.
	 */
	public SaveGoods(){
		
	}
	/**
	 * Arguments come in a different order from the fields; total is not taken and starts at 0
	 * until setTotal is called.
	 */
	public SaveGoods(int goodsid,int goodsnum,String goodsname,int countid,int periodid,long goodsprice,String goodsimg,long partin){
		this.goodsid=goodsid;
		this.goodsnum=goodsnum;
		this.goodsname=goodsname;
		this.countid=countid;
		this.periodid=periodid;
		this.goodsprice=goodsprice;
		this.goodsimg=goodsimg;
		this.partin=partin;
		this.total=0;
	}
	
	
	public String getGoodsimg() {
		return goodsimg;
	}
	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}
	public void setGoodsId(int goodsid){
		this.goodsid=goodsid;
	}
	public void setGoodsNum(int goodsnumber){
		this.goodsnum=goodsnumber;
	}
	public int getGoodsId(){
		return goodsid;
	}
	public int getGoodsNum(){
		return goodsnum;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public int getCountid() {
		return countid;
	}
	public void setCountid(int countid) {
		this.countid = countid;
	}
	public int getPeriodid() {
		return periodid;
	}
	public void setPeriodid(int periodid) {
		this.periodid = periodid;
	}
	public long getGoodsprice() {
		return goodsprice;
	}
	public void setGoodsprice(long goodsprice) {
		this.goodsprice = goodsprice;
	}
	public long getPartin() {
		return partin;
	}
	public void setPartin(long partin) {
		this.partin = partin;
	}
	
}
