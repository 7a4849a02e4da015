package com.garrevo.app.android.yiyuangou.event;

/**
 * 更改用户金币时通知
 *
 */
public class GoldChangeEvent {

}
