/*
 * Drives the settings and profile screens under Robolectric and checks each change twice: on the
 * screens and in Backend.store. Most tests build a logged-in path through three helpers. newUser
 * registers a phone through the HTTP API, myPage opens MainActivity's my tab and logs that phone
 * in, and setInfo walks from its settings button to the profile screen. Because the store outlives
 * a single test, each registering test uses its own phone number.
 */
package com.garrevo.app.android.yiyuangou;

import static com.garrevo.app.android.yiyuangou.LoginTest.open;
import static com.garrevo.app.android.yiyuangou.LoginTest.type;
import static com.garrevo.app.android.yiyuangou.LoginTest.waitForFinish;
import static com.garrevo.app.android.yiyuangou.LoginTest.waitForMsg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import com.garrevo.app.android.yiyuangou.activity.AboutUsActivity;
import com.garrevo.app.android.yiyuangou.activity.AgreementActivity;
import com.garrevo.app.android.yiyuangou.activity.CheckNewActivity;
import com.garrevo.app.android.yiyuangou.activity.EditNameActivity;
import com.garrevo.app.android.yiyuangou.activity.EditSignActivity;
import com.garrevo.app.android.yiyuangou.activity.FeedBackActivity;
import com.garrevo.app.android.yiyuangou.activity.SetActivity;
import com.garrevo.app.android.yiyuangou.activity.SetInfoActivity;
import com.garrevo.app.android.yiyuangou.activity.UserImgActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.common.MD5;

/** Issue 12: the settings page, profile editing, avatar upload, feedback, version check, about us. */
public class SettingsTest extends ServerTestCase {

	@Test
	public void settingsShowTheUserEntriesOnlyWhenLoggedInAndOpenEachScreen() {
		// Built before any login in this test, so no userid is cached and the user entries stay
		// hidden.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.GONE, set.findViewById(R.id.setinfo).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.setpass).getVisibility());
		int[] entries = { R.id.feedback, R.id.checknew, R.id.aboutus, R.id.agreement };
		Class<?>[] screens = { FeedBackActivity.class, CheckNewActivity.class, AboutUsActivity.class, AgreementActivity.class };
		// entries and screens are paired by index: clicking entries[1] must start screens[1],
		// CheckNewActivity, and started() consumes that intent before the next click.
		for (int i = 0; i < entries.length; i++) {
			set.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(set).getComponent().getClassName());
		}
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.aboutus_text)).getText().toString().contains("当前版本：1.0_1"));

		loginSeedUser();
		// A new SetActivity is built after login; the assertions read that one, not the screen
		// built while logged out.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.setinfo).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.setpass).getVisibility());
		set.findViewById(R.id.setinfo).performClick();
		open(set, SetInfoActivity.class);
	}

	@Test
	public void nicknameSignAndSexChangedShowOnSettingsAndMyPage() {
		MainActivity main = myPage(newUser("13900000201", "改名前"));
		SetInfoActivity info = setInfo(main);
		info.findViewById(R.id.editnickname_setinfo).performClick();
		EditNameActivity name = open(info, EditNameActivity.class);
		type(name, R.id.editname_input, "改名后");
		name.findViewById(R.id.editname_ok).performClick();
		waitForFinish(name);
		// info and main are the same instances opened before the edit, so these lines show the
		// change reached screens that were already open.
		assertEquals("改名后", text(info, R.id.nickname_setinfo));
		assertEquals("用户名：改名后", text(main, R.id.loginusername));

		info.findViewById(R.id.editsign_setinfo).performClick();
		EditSignActivity sign = open(info, EditSignActivity.class);
		type(sign, R.id.editsign_input, "今天也要加油");
		sign.findViewById(R.id.editsign_ok).performClick();
		waitForFinish(sign);
		assertEquals("今天也要加油", text(info, R.id.sign_setinfo));

		info.findViewById(R.id.editsex_setinfo).performClick();
		// Picks the second entry of the sex dialog; the profile then shows 女 and the server's
		// record holds sexid "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForText(info.findViewById(R.id.sex_setinfo), "女");

		// These checks read the user as the server stores it, not the app's local cache.
		Store.User u = LoginTest.user("13900000201");
		assertEquals("改名后", u.nickname);
		assertEquals("今天也要加油", u.sign);
		assertEquals("2", u.sexid);
	}

	@Test
	public void aTakenNicknameIsRefused() {
		loginSeedUser();
		EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class).setup().get();
		// The refusal relies on the seed store already having a user with this nickname.
		// Afterwards both the local ACache and the server keep the seed user's old nickname.
		type(name, R.id.editname_input, "小王");
		name.findViewById(R.id.editname_ok).performClick();
		waitForMsg(name, "昵称已被使用！");
		assertEquals("幸运星", ACache.get(name).getAsString("username"));
		assertEquals("幸运星", LoginTest.user(SEED_PHONE).nickname);
	}

	@Test
	public void uploadedAvatarIsServedAndShownOnMyPageAndLarge() throws Exception {
		new File(Config.PIC_SAVE_PATH).mkdirs();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity main = myPage(newUser("13900000202", "换头像"));
		final ImageView myImg = (ImageView) main.findViewById(R.id.loginuserimg);
		SetInfoActivity info = setInfo(main);

		info.findViewById(R.id.edituserimg_setinfo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Consumes the intent the first dialog item started for a result; the test answers it with
		// the 33x21 picture as the "data" extra.
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(33, 21)));
		waitForMsg(info, "图片上传成功！");
		String url = Backend.store.user(LoginTest.user("13900000202").userid).userimg;
		// The URL must end in /images/userimg/<name> under base. Backend serves that path from its
		// uploads map as JPEG, while any other image path gets a generated 96x96 PNG.
		assertEquals(base + "/images/userimg/" + url.substring(url.lastIndexOf('/') + 1), url);
		// A width of 33 can only come from the uploaded 33x21 picture, not from the 96-pixel
		// generated image.
		waitForSize(myImg, 33); // fetched from the served URL

		Uri picked = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture(27, 19).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The content resolver serves this URI as a 27x19 JPEG, so a width of 27 later shows the
		// gallery upload replaced the 33-wide one.
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		info.findViewById(R.id.edituserimg_setinfo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		// The chooser result carries only the content URI, so the picture's bytes are available
		// only through the resolver registration above.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		waitForSize(myImg, 27);

		info.findViewById(R.id.userimg_setinfo).performClick();
		UserImgActivity large = open(info, UserImgActivity.class);
		waitForSize((ImageView) large.findViewById(R.id.userimg_big), 27);
	}

	@Test
	public void feedbackIsStoredWithItsUser() {
		String userid = loginSeedUser();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.feedback).performClick();
		FeedBackActivity feedback = open(set, FeedBackActivity.class);
		type(feedback, R.id.feedback_input, "希望增加更多数码商品");
		feedback.findViewById(R.id.feedback_ok).performClick();
		waitForFinish(feedback);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		// Takes the newest entry, since feedback from earlier tests stays in the same store.
		Store.Feedback f = Backend.store.feedback.get(Backend.store.feedback.size() - 1);
		assertEquals("希望增加更多数码商品", f.content);
		assertEquals(userid, f.userid);
	}

	@Test
	public void versionCheckTellsLatestFromNewVersion() {
		CheckNewActivity check = Robolectric.buildActivity(CheckNewActivity.class).setup().get();
		waitForText(check.findViewById(R.id.isnew), "当前为最新版本!");
		// With yiyuangou.versioncode set to 2, the check must report 1.0_2 as the latest version.
		// The finally block clears the property so later tests see the default again.
		System.setProperty("yiyuangou.versioncode", "2");
		try {
			check = Robolectric.buildActivity(CheckNewActivity.class).setup().get();
			waitForText(check.findViewById(R.id.isnew), "有新版本可更新，点击下载！");
			assertEquals("最新版本为:1.0_2", text(check, R.id.no2));
		} finally {
			System.clearProperty("yiyuangou.versioncode");
		}
	}

	/** Registers a user through the stand-in's API and logs in; returns the phone. */
	private String newUser(String phone, String nickname) {
		try {
			call("/data.php?flag=sendsms&phoneno=" + phone);
			// Reads the code that sendsms stored for this phone directly from Backend.store.
			String code = Backend.store.sms.get(phone).code;
			// The password goes as MD5.sig("123456"), the same plain password myPage then logs in
			// with. The nickname is URI-encoded because it may hold non-ASCII text.
			assertEquals("ok", call("/data.php?flag=registuser&loginname=" + phone + "&password=" + MD5.sig("123456")
					+ "&code=" + code + "&nickname=" + Uri.encode(nickname)).getString("result"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return phone;
	}

	/** The main screen on the my page, logged in with the phone. */
	private MainActivity myPage(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the my tab while logged out. Login then runs on its own LoginActivity, and the
		// wait below lasts until this main screen shows the username label.
		main.findViewById(R.id.footnav5img).performClick();
		login(phone, "123456");
		waitForText(main.findViewById(R.id.loginusername), "用户名：");
		return main;
	}

	/** Settings, then the profile, opened from the my page's settings button. */
	private SetInfoActivity setInfo(MainActivity main) {
		main.findViewById(R.id.myhomeset).performClick();
		SetActivity set = open(main, SetActivity.class);
		set.findViewById(R.id.setinfo).performClick();
		return open(set, SetInfoActivity.class);
	}

	private static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Only the size matters to the tests: waitForSize tells pictures apart by width alone.
		b.eraseColor(0xFF2AA3E9);
		return b;
	}

	private static void waitForSize(final ImageView view, final int width) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = view.getDrawable();
				// Any other drawable, or a bitmap of another width such as a previous avatar,
				// keeps the wait going.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
