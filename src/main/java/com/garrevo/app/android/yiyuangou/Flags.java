/*
 * Holds one package-wide static flag, addokflag, which starts true.
 */
package com.garrevo.app.android.yiyuangou;

public class Flags {
	static boolean addokflag=true;
}
