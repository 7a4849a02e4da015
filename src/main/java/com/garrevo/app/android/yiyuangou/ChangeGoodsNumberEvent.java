/*
 * EventBus message holding one SaveGoods; CartFragment's handler for it raises that entry's count
 * by one unless it already equals the remaining count.
 */
package com.garrevo.app.android.yiyuangou;

import com.garrevo.app.android.yiyuangou.model.SaveGoods;

public class ChangeGoodsNumberEvent {

    private SaveGoods saveGoods;

    public SaveGoods getSaveGoods() {
        return saveGoods;
    }

    public void setSaveGoods(SaveGoods saveGoods) {
        this.saveGoods = saveGoods;
    }

    public ChangeGoodsNumberEvent(SaveGoods saveGoods) {
        this.saveGoods = saveGoods;
    }

}
