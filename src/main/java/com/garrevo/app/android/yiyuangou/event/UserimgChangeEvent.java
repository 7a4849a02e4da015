/*
 * Event carrying the new avatar Bitmap to screens that show the user's picture.
 */
package com.garrevo.app.android.yiyuangou.event;

import android.graphics.Bitmap;

/**
 * 用户头像修改后用此事件通知，带新的头像图片
 */
public class UserimgChangeEvent {
	private Bitmap bitmap;

	public UserimgChangeEvent(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
