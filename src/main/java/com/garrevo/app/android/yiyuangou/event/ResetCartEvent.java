package com.garrevo.app.android.yiyuangou.event;

/**
 * 清空购物车
 * 
 *
 */
public class ResetCartEvent {

}
