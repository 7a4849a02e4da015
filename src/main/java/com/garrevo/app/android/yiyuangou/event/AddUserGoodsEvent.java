/*
 * Wraps one UserGoods record in an event object, set at construction and readable or replaceable
 * afterwards.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.UserGoods;

public class AddUserGoodsEvent {
	UserGoods userGoods;

	public UserGoods getUserGoods() {
		return userGoods;
	}

	public void setUserGoods(UserGoods userGoods) {
		this.userGoods = userGoods;
	}

	public AddUserGoodsEvent(UserGoods userGoods) {
		this.userGoods = userGoods;
	}

}
