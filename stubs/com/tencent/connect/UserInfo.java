// Stand-in for the Tencent QQ SDK's user info request: answers on the main thread with the
// local identity's profile from System properties qq.nickname, qq.gender, qq.figureurl,
// qq.province, qq.city.
package com.tencent.connect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	/**
	 * Ignores the token and sends no request, while the QQ SDK fetches the signed-in user's
	 * profile from Tencent.
	 */
	public void getUserInfo(final IUiListener listener) {
		final Map<String, Object> values = new HashMap<String, Object>();
		values.put("nickname", System.getProperty("qq.nickname", "QQ用户"));
		values.put("gender", System.getProperty("qq.gender", "男"));
		values.put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
		values.put("province", System.getProperty("qq.province", "广东"));
		values.put("city", System.getProperty("qq.city", "深圳"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject(values));
			}
		});
	}
}
