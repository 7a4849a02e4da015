package com.garrevo.app.android.yiyuangou.event;

/**
 * 充值成功时通知
 *
 */
public class ChargeOkEvent {

}
