// Stand-in for the Tencent QQ SDK's sign-in entry: login signs in a local identity
// (System property qq.openid) and answers on the main thread.
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private String openId;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	/**
	 * The QQ SDK opens QQ or a web sign-in page here; this stub shows nothing and contacts no
	 * server.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final String id = System.getProperty("qq.openid", "qq-local-openid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				openId = id;
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("openid", id);
				values.put("access_token", "local-" + id);
				values.put("expires_in", "7776000");
				listener.onComplete(new JSONObject(values));
			}
		});
	}

	public void logout(Context context) {
		openId = null;
	}

	public QQToken getQQToken() {
		return new QQToken();
	}
}
