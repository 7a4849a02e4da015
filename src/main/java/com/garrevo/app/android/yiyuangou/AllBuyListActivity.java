package com.garrevo.app.android.yiyuangou;

import android.app.Activity;

public class AllBuyListActivity extends Activity {
}
