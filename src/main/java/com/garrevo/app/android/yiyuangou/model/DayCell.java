/*
 * Data for one day cell: the day number, an isget value and a display flag, which DayCellAdapter
 * reads as image visibility and colour scheme. The no-arg constructor leaves all three at zero.
 */
package com.garrevo.app.android.yiyuangou.model;

public class DayCell {
	private int day;
	private int isget ;
	private int flag = 0;
	
	
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getIsget() {
		return isget;
	}

	public void setIsget(int isget) {
		this.isget = isget;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	public DayCell(int isget, int day, int flag){
		this.isget = isget;
		this.day = day;
		this.flag = flag;
	}
	
	public DayCell(){
		
	}
}
