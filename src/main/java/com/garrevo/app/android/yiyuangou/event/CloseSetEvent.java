package com.garrevo.app.android.yiyuangou.event;

/**
 * 此事件通知关闭 设置 界面
 *
 */
public class CloseSetEvent {

}
