package com.garrevo.app.android.yiyuangou;

import com.garrevo.app.android.yiyuangou.model.SaveGoods;

public class AddGoodsEvent {
	
	private SaveGoods saveGoods;
	
	public SaveGoods getSaveGoods() {
		return saveGoods;
	}

	/**
	 * Named setCartGoods, but it replaces the same field that getSaveGoods returns.
	 */
	public void setCartGoods(SaveGoods saveGoods) {
		this.saveGoods = saveGoods;
	}

	public AddGoodsEvent(SaveGoods saveGoods){
		this.saveGoods = saveGoods;
	}
}
