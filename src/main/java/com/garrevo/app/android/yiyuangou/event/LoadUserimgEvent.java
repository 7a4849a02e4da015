package com.garrevo.app.android.yiyuangou.event;

/**
 * 此事件通知加载头像
 * 
 *
 */
public class LoadUserimgEvent {

}
