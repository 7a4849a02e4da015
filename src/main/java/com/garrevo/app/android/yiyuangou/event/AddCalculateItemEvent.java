/*
 * Wraps one CalculateItem in an event object, stored by the constructor and read or replaced
 * through the accessors.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.CalculateItem;

public class AddCalculateItemEvent {
	private CalculateItem item;

	public AddCalculateItemEvent(CalculateItem item) {
		super();
		this.item = item;
	}

	public CalculateItem getItem() {
		return item;
	}

	public void setItem(CalculateItem item) {
		this.item = item;
	}

}
