/*
 * Drives the account screens end to end against the in-process Backend: activities are built with
 * Robolectric, filled through their EditTexts, clicked, and checked against Backend.store, the
 * ACache values and the dialogs, toasts and messages they show. SMS codes are read from
 * Backend.store.sms after the get-code tap, so none is guessed. open() follows the intent a screen
 * just launched, sent() and unspy() hook a request interceptor into the app's shared HttpGetClient
 * and must be paired in a finally, and serverDown() stops and restarts the backend around a block.
 * The qq.openid, qq.nickname and yiyuangou.port system properties are set only for one call and
 * cleared afterwards.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import com.garrevo.app.android.yiyuangou.activity.AgreementActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.ResetPassActivity;
import com.garrevo.app.android.yiyuangou.activity.SetActivity;
import com.garrevo.app.android.yiyuangou.activity.SetPhoneActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.MD5;

/** Issue 9: login, QQ login, register with an SMS code, agreement, password reset, phone binding. */
public class LoginTest extends ServerTestCase {

	@Test
	public void newUserRegistersWithTheLoggedCodeLogsInOutAndResetsThePassword() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fifth footer tab holds the login entry.
		main.findViewById(R.id.footnav5img).performClick();
		main.findViewById(R.id.login).performClick();
		LoginActivity login = open(main, LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		RegistActivity regist = open(login, RegistActivity.class);
		String phone = "13900000101";
		type(regist, R.id.loginname, phone);
		// The code has to be fetched before submitting, since registration checks it on the
		// server.
		type(regist, R.id.confirmcode, smsCode(phone, regist.findViewById(R.id.getcode)));
		type(regist, R.id.nickname, "新来的");
		type(regist, R.id.password, "abc123");
		regist.findViewById(R.id.next).performClick();
		waitForFinish(regist);
		assertEquals("注册成功！马上登陆去领金币购物吧！", ShadowToast.getTextOfLatestToast());
		// The new account is read from the store directly; it starts with 0 gold.
		Store.User u = user(phone);
		assertEquals("新来的", u.nickname);
		assertEquals(0, u.gold);

		// login() must return the id the store gave the new user.
		assertEquals(u.userid, login(phone, "abc123"));
		waitForText(main.findViewById(R.id.loginusername), "新来的");
		main.findViewById(R.id.logout).performClick();
		// Idling the main looper runs the posted logout work before the cache and layout are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ACache.get(main).getAsString("userid"));
		assertEquals(View.GONE, main.findViewById(R.id.loginuserinfo).getVisibility());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpass).performClick();
		ResetPassActivity reset = open(login, ResetPassActivity.class);
		type(reset, R.id.inputphone, phone);
		type(reset, R.id.inputcode, smsCode(phone, reset.findViewById(R.id.getcode)));
		reset.findViewById(R.id.checkcode).performClick();
		// The new-password step only turns visible once the server accepts the code.
		waitForVisible(reset.findViewById(R.id.setlayout2));
		type(reset, R.id.inputpass, "newpass9");
		reset.findViewById(R.id.reset).performClick();
		waitForFinish(reset);
		// The store keeps MD5.sig of the password, so the reset is checked by hashing the new one
		// the same way.
		assertEquals(MD5.sig("newpass9"), u.password);
		// The old password must now be refused and the new one accepted, both through the real
		// login screen.
		assertEquals("账号或密码不正确！", loginRefused(phone, "abc123"));
		assertEquals(u.userid, login(phone, "newpass9"));
	}

	@Test
	public void wrongPasswordWrongCodeTakenNicknameAndUsedPhoneAreToldApart() {
		// SEED_PHONE logs in with 123456 elsewhere, so 654321 yields the wrong-password message.
		assertEquals("账号或密码不正确！", loginRefused(SEED_PHONE, "654321"));

		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String phone = "13900000102";
		type(regist, R.id.loginname, phone);
		// The real code is fetched first, then "0" is submitted so the code check fails before
		// anything else; resubmitting with the real code reaches the nickname check, which the
		// test expects to fail.
		String code = smsCode(phone, regist.findViewById(R.id.getcode));
		type(regist, R.id.nickname, "幸运星");
		type(regist, R.id.password, "abc123");
		type(regist, R.id.confirmcode, "0");
		regist.findViewById(R.id.next).performClick();
		waitForMsg(regist, "验证码不正确！");
		type(regist, R.id.confirmcode, code);
		regist.findViewById(R.id.next).performClick();
		waitForMsg(regist, "昵称已被使用！");

		regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// 13800000002 already has an account, so even with a valid code and an unused nickname
		// registration stops at the phone check.
		type(regist, R.id.loginname, "13800000002");
		type(regist, R.id.confirmcode, smsCode("13800000002", regist.findViewById(R.id.getcode)));
		type(regist, R.id.nickname, "另一个新人");
		type(regist, R.id.password, "abc123");
		regist.findViewById(R.id.next).performClick();
		waitForMsg(regist, "此手机号已被使用！");
		// Neither refused attempt created the first phone's account.
		assertNull(user(phone));
	}

	@Test
	public void loginSendsThePasswordInTheBodyAndAnErrorPageClosesTheDialog() {
		// Registered before the login and removed in the finally, so a failing login cannot leave
		// the spy on the shared client for later tests.
		List<String> sent = sent();
		try {
			loginSeedUser();
		} finally {
			unspy();
		}
		// Only request lines are recorded, so flag=login present and userpass absent means the
		// password travelled in the body.
		assertTrue(sent.toString(), sent.toString().contains("flag=login") && !sent.toString().contains("userpass"));

		// The shared client wraps an Apache DefaultHttpClient, whose response interceptors can
		// rewrite every reply.
		DefaultHttpClient http = (DefaultHttpClient) HttpGetClient.client.getHttpClient();
		HttpResponseInterceptor down = (response, context) -> {
			// The real body is consumed first so the connection is released, then the reply is
			// turned into a 502 with a plain text body.
			response.getEntity().consumeContent();
			response.setStatusCode(502);
			response.setEntity(new StringEntity("Bad Gateway"));
		};
		http.addResponseInterceptor(down);
		try {
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.loginname, SEED_PHONE);
			type(login, R.id.loginpass, "123456");
			login.findViewById(R.id.loginButton).performClick();
			// Passes once the progress dialog closes after the error reply; otherwise waitFor
			// never sees its condition met.
			waitFor(() -> !login.myDialog.isShowing());
		} finally {
			// Removal is by class, and this lambda has its own class, so only interceptors built
			// from it are removed.
			http.removeResponseInterceptorByClass(down.getClass());
		}
	}

	@Test
	public void loginWorksOnAWifiOnlyDevice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo is built, the mobile entry cleared and Wi-Fi made active,
		// so any lookup of the mobile network gets null.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The connectivity broadcast is sent and the looper idled so receivers the activity
		// registered see the Wi-Fi-only state before the login.
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		type(login, R.id.loginname, SEED_PHONE);
		type(login, R.id.loginpass, "123456");
		login.findViewById(R.id.loginButton).performClick();
		waitForFinish(login);
		// Success is read from the cache: the stored userid must be the seed user's id.
		assertEquals(user(SEED_PHONE).userid, ACache.get(login).getAsString("userid"));
	}

	@Test
	public void registeringPostsThePasswordWithTheLocatedAddressAndAFailedCodeRequestCanBeRetried() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Lets work the activity posted at creation run before the fields are typed.
		shadowOf(Looper.getMainLooper()).idle();
		String phone = "13900000104";
		type(regist, R.id.loginname, phone);
		type(regist, R.id.confirmcode, smsCode(phone, regist.findViewById(R.id.getcode)));
		type(regist, R.id.nickname, "定位者");
		type(regist, R.id.password, "abc123");
		List<String> sent = sent();
		try {
			regist.findViewById(R.id.next).performClick();
			waitForFinish(regist);
		} finally {
			unspy();
		}
		// The expected text ends in a space, so it only matches a POST whose request line has
		// nothing after the flag; together with no password in any line, the password must be in
		// the body.
		assertTrue(sent.toString(), sent.toString().contains("POST /data.php?flag=registuser "));
		assertFalse(sent.toString(), sent.toString().contains("password"));
		// The stored province and area must be those of the resolved location sent with the
		// registration.
		assertEquals("广东省", user(phone).province);
		assertEquals("南山区", user(phone).area);

		final RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(again, R.id.loginname, "13900000105");
		// With the backend stopped the code request fails at once; the button hides while the
		// request runs and must come back so the user can retry.
		serverDown(base, () -> {
			again.findViewById(R.id.getcode).performClick();
			assertEquals(View.GONE, again.findViewById(R.id.getcode).getVisibility());
			waitForVisible(again.findViewById(R.id.getcode));
		});
		// With no active network the tap is refused up front and the button never hides.
		shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		again.findViewById(R.id.getcode).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.getcode).getVisibility());
	}

	/** Runs the steps with the stand-in stopped (the app's requests fail at once), then starts it again on its port. */
	static void serverDown(String base, Runnable steps) {
		// The port is the text after the last colon of base, e.g. a base ending in :8123 gives
		// 8123, so the restart listens where the app already sends.
		int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
		Backend.stop();
		// No retries and no sleep between them make every request fail immediately while the
		// server is down.
		HttpGetClient.client.setMaxRetriesAndTimeout(0, 0);
		try {
			steps.run();
		} finally {
			// The finally always restores the library's default retries and restarts the backend,
			// so a failing step cannot leave later tests without a server; the port property is
			// set only for the start call.
			HttpGetClient.client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
			System.setProperty("yiyuangou.port", String.valueOf(port));
			Backend.start();
			System.clearProperty("yiyuangou.port");
		}
	}

	/** Request lines the app's HTTP client sends from now until unspy(). */
	static List<String> sent() {
		// The returned list is the spy's own synchronized list, filled from the client's request
		// threads while the caller reads it.
		Spy spy = new Spy();
		((DefaultHttpClient) HttpGetClient.client.getHttpClient()).addRequestInterceptor(spy);
		return spy.sent;
	}

	/**
	 * Removes every Spy on the client by class, so one call undoes any number of sent() calls.
	 */
	static void unspy() {
		((DefaultHttpClient) HttpGetClient.client.getHttpClient()).removeRequestInterceptorByClass(Spy.class);
	}

	static class Spy implements HttpRequestInterceptor {
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

		public void process(HttpRequest request, HttpContext context) {
			sent.add(request.getRequestLine().toString());
		}
	}

	@Test
	public void qqLoginCreatesAndLogsInAUser() {
		// qqLogin returns the openid, which is both the cached userid and the key of the user in
		// the store.
		String userid = qqLogin("qq-account-test", "企鹅一号");
		Store.User u = Backend.store.user(userid);
		assertTrue(u.openid);
		assertEquals("企鹅一号", u.nickname);
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// A QQ sign-in caches logintype "2".
		assertEquals("2", cache.getAsString("logintype"));
		assertEquals("企鹅一号", cache.getAsString("username"));
		// The cached id is the store's numeric id, distinct from the openid kept as userid.
		assertEquals(String.valueOf(u.id), cache.getAsString("id"));
	}

	@Test
	public void bindingAPhoneHidesTheSettingsBindEntry() {
		String userid = qqLogin("qq-bind-test", "企鹅二号");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The settings screen must show the bind entry for this QQ user before it can be tapped.
		waitForVisible(set.findViewById(R.id.setphone));
		set.findViewById(R.id.setphone).performClick();
		SetPhoneActivity bind = open(set, SetPhoneActivity.class);
		String phone = "13900000103";
		type(bind, R.id.inputphone, phone);
		ConnectivityManager cm = (ConnectivityManager) bind.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline first: the get-code tap is refused and the button stays visible; the network is
		// restored before the real request.
		shadowOf(cm).setActiveNetworkInfo(null);
		bind.findViewById(R.id.getcode).performClick();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.getcode).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		type(bind, R.id.inputcode, smsCode(phone, bind.findViewById(R.id.getcode)));
		bind.findViewById(R.id.checkcode).performClick();
		// Binding is done when the still-open settings screen hides its bind entry; the store then
		// holds the phone as the user's loginname.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.findViewById(R.id.setphone).getVisibility() == View.GONE;
			}
		});
		assertEquals(phone, Backend.store.user(userid).loginname);
	}

	@Test
	public void agreementOpensFromRegister() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		regist.findViewById(R.id.agreement).performClick();
		AgreementActivity agreement = open(regist, AgreementActivity.class);
		assertEquals("用户服务协议", ((TextView) agreement.findViewById(R.id.sectitle)).getText().toString());
		assertTrue(((TextView) agreement.findViewById(R.id.agreement_text)).getText().toString().contains("1金币可参与1人次"));
	}

	/** Starts the screen the given one just started, with the intent it used. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Each call consumes the next intent launched by from, so calls must follow the order of
		// the taps.
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Store.User user(String phone) {
		// Reads under Backend.store's monitor, the same one the smsCode poll locks.
		synchronized (Backend.store) {
			return Backend.store.userByLogin(phone);
		}
	}

	/** Taps "get code" and reads the code the stand-in wrote to its log (kept in its Store). */
	static String smsCode(final String phone, View getcode) {
		// The previous entry is kept by reference and is null when no code was sent before; a new
		// request stores a new object, so != detects a fresh code even when its digits repeat.
		final Store.Sms before = Backend.store.sms.get(phone);
		getcode.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (Backend.store) {
					return Backend.store.sms.get(phone) != before;
				}
			}
		});
		return Backend.store.sms.get(phone).code;
	}

	/** Logs in with a wrong password and returns the refusal's message; nothing is cached. */
	static String loginRefused(String phone, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The last dialog before the tap is remembered so the wait accepts only a later
		// AlertDialog with a message and the 系统提示 title, not the progress dialog.
		final Dialog before = ShadowDialog.getLatestDialog();
		type(login, R.id.loginname, phone);
		type(login, R.id.loginpass, password);
		login.findViewById(R.id.loginButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
						&& shadowOf((AlertDialog) d).getTitle().equals("系统提示");
			}
		});
		// A refused login must leave no userid in the cache.
		assertNull(ACache.get(login).getAsString("userid"));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Signs in with the QQ sign-in stand-in as the given identity; returns the cached userid. */
	static String qqLogin(String openid, String nickname) {
		// The properties choose the identity the QQ sign-in path uses and are cleared in the
		// finally so they don't reach later tests.
		System.setProperty("qq.openid", openid);
		System.setProperty("qq.nickname", nickname);
		try {
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.QQloginButton).performClick();
			waitForFinish(login);
			// A QQ user's cached userid is the openid itself.
			assertEquals(openid, ACache.get(login).getAsString("userid"));
			return openid;
		} finally {
			System.clearProperty("qq.openid");
			System.clearProperty("qq.nickname");
		}
	}

	static void waitForFinish(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void waitForVisible(final View v) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Waits until an AppMsg with the text shows on the activity (queued messages take their turn). */
	static void waitForMsg(final Activity a, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper clock 200 ms, so AppMsg messages queued one
				// after another get their turn; the decor view is then searched for a TextView
				// with exactly the text.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return shows(a.getWindow().getDecorView(), text);
			}
		});
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		// Depth first; for a view that is not a ViewGroup the loop condition fails at once, so it
		// checks only its own text.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
