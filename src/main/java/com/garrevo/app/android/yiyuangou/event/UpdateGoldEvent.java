package com.garrevo.app.android.yiyuangou.event;

/**
 * 更新金币数量时通知
 *
 */
public class UpdateGoldEvent {

}
