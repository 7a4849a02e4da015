/*
 * Shows the logged-in user's avatar full screen and closes on a tap. The picture is looked up in
 * MainActivity.IMAGE_CACHE under the address stored in ACache as "userimg". When that lookup
 * reports false, the load placeholder is shown instead.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户头像大图，点击关闭
 */
public class UserImgActivity extends Activity implements View.OnClickListener {
	private ImageView userimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userimg);
		userimg = (ImageView) findViewById(R.id.userimg_big);
		userimg.setOnClickListener(this);
		// The lookup's boolean result decides the fallback: true leaves the image to the cache,
		// and false puts the placeholder in place.
		if (!MainActivity.IMAGE_CACHE.get(ACache.get(this).getAsString("userimg"), userimg)) {
			userimg.setImageResource(R.drawable.load);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the image has this listener, so any tap on the picture ends the screen.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
