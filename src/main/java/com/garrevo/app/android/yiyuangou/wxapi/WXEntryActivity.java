/*
 * Inherits all WeChat callback handling from the Umeng social base activity.
 */
package com.garrevo.app.android.yiyuangou.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
