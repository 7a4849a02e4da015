package com.garrevo.app.android.yiyuangou.event;

/**
 * 成功绑定手机的时候使用此事件通知
 * 
 *
 */
public class PhoneCheckedEvent {

}
