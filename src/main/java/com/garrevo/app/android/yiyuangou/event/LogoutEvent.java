package com.garrevo.app.android.yiyuangou.event;

/**
 * 注销后通知其它页面更新状态，使用EventBus通知
 * 
 */
public class LogoutEvent {

}
