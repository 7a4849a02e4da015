/*
 * Wraps one BuyUser record in an event object; the constructor stores it and the accessors read or
 * replace it.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.BuyUser;

public class AddBuyUserEvent {
	private BuyUser buyUser;

	public AddBuyUserEvent(BuyUser buyUser) {
		super();
		this.buyUser = buyUser;
	}

	public BuyUser getBuyUser() {
		return buyUser;
	}

	public void setBuyUser(BuyUser buyUser) {
		this.buyUser = buyUser;
	}

}
