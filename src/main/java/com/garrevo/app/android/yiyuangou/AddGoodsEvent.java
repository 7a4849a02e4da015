/*
 * Holds one SaveGoods reference, set by the constructor and replaceable by the setter; the getter
 * returns it as stored.
 */
package com.garrevo.app.android.yiyuangou;

import com.garrevo.app.android.yiyuangou.model.SaveGoods;

public class AddGoodsEvent {
	
	private SaveGoods saveGoods;
	
	public SaveGoods getSaveGoods() {
		return saveGoods;
	}

	public void setSaveGoods(SaveGoods saveGoods) {
		this.saveGoods = saveGoods;
	}

	public AddGoodsEvent(SaveGoods saveGoods){
		this.saveGoods = saveGoods;
	}
}
