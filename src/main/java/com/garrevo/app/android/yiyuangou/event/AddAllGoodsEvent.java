/*
 * Wraps one AllGoods record in an event object, set by the constructor and readable or replaceable
 * through the accessors.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.AllGoods;

public class AddAllGoodsEvent {
	AllGoods allGoods;

	public AllGoods getAllGoods() {
		return allGoods;
	}

	public void setAllGoods(AllGoods allGoods) {
		this.allGoods = allGoods;
	}

	public AddAllGoodsEvent(AllGoods allGoods) {
		this.allGoods = allGoods;
	}

}
