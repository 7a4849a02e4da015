/*
 * Constants for the server addresses, page sizes and app identity. Every address is built from
 * BASE with a fixed path, so changing BASE moves all of them together.
 */
package com.garrevo.app.android.yiyuangou.common;

import android.os.Environment;

/**
 * Server addresses and list sizes. Every address hangs off BASE, which the system property
 * "yiyuangou.server" sets (default: the stand-in server on loopback).
 */
public class Config {
	/**
	 * Read once when the class loads, so setting the property later has no effect on these
	 * constants.
	 */
	public static final String BASE = System.getProperty("yiyuangou.server",
			"http://127.0.0.1:8765");
	/** Prefix of every "?flag=" call. */
	public static final String IPIP = BASE + "/data.php";
	/** Pay service (cart pay, auto-buy pay). */
	public static final String JAVAIP = BASE + "/pay";
	/** Goods pictures: PICIP + relative goodsimg. */
	public static final String PICIP = BASE + "/images/";
	/** Home pictures and banners: PICIP2 + relative src/img. */
	public static final String PICIP2 = BASE + "/images/";

	/**
	 * The number of rows asked for per page in the goods lists, user goods lists and other lists.
	 */
	public static final int GOODSPAGESIZE = 10;
	public static final int USERGOODSPAGESIZE = 10;
	public static final int LISTSIZE = 10;

	/** Edition sent to checknew; VERSIONCODE is compared as text with the server's versioncode. */
	public static final String EDITION = "1.0";
	public static final String VERSIONCODE = "1";

	/** Folder for saved avatar pictures; callers append the file name. */
	public static final String PIC_SAVE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/yiyuangou/";

	public static final String QQCONNECT_APPID = "1000000000";
}
