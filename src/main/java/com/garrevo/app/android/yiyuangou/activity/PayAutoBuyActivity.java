package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;

public class PayAutoBuyActivity extends Activity {
}
