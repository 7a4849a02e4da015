/*
 * Immutable EventBus message that carries the id of the goods to open.
 */
package com.garrevo.app.android.yiyuangou;

public class GoodsPageEvent {
    private int goodsid;
    
    public GoodsPageEvent(int id){
        goodsid=id;
    }
    
    public int getGoodsId(){
        return goodsid;
    }
}
