package com.garrevo.app.android.yiyuangou.event;

/**
 * 更改用户签名时用此事件通知
 * 
 *
 */
public class UserSignChangeEvent {

}
