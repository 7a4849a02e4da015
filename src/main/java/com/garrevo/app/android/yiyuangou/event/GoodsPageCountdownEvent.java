/*
 * Wraps one long, lefttime, in an event object, set at construction and readable or replaceable
 * later.
 */
package com.garrevo.app.android.yiyuangou.event;

public class GoodsPageCountdownEvent {
	private long lefttime;

	public long getLefttime() {
		return lefttime;
	}

	public void setLefttime(long lefttime) {
		this.lefttime = lefttime;
	}

	public GoodsPageCountdownEvent(long lefttime) {
		this.lefttime = lefttime;
	}

}
