package com.garrevo.app.android.yiyuangou.event;

/**
 * 更改用户名时需要用此事件通知
 * 
 *
 */
public class UserNameChangeEvent {

}
