/*
 * Wraps one ToOpenGoods record in an event object; the constructor stores it and the accessors
 * read or replace it.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.ToOpenGoods;

public class ToOpenEvent {
	private ToOpenGoods toOpenGoods;

	public ToOpenGoods getToOpenGoods() {
		return toOpenGoods;
	}

	public void setToOpenGoods(ToOpenGoods toOpenGoods) {
		this.toOpenGoods = toOpenGoods;
	}

	public ToOpenEvent(ToOpenGoods toOpenGoods) {
		super();
		this.toOpenGoods = toOpenGoods;
	}

}
