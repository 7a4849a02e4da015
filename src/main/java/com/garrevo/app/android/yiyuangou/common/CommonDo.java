/*
 * Static helpers used by the screens: a connectivity check, the no-network message, one progress
 * dialog shared by the whole app, and a dp-to-px conversion. The dialog lives in a static field.
 * showProgressDialog always closes the previous one before opening a new one, and dismissDialog
 * clears the field, so at most one dialog is tracked at a time.
 */
package com.garrevo.app.android.yiyuangou.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.R;

/**
 * Shared helpers: connectivity check, the no-network message, one progress dialog for the whole
 * app, and dp to px.
 */
public class CommonDo {
	/**
	 * Only one dialog is tracked. A second show replaces the first rather than stacking on it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * True when a network is connected. Shows nothing; callers decide what to tell the user.
	 */
	public static boolean netIsOk(Context context) {
		return isOnline(context);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline here.
		return info != null && info.isConnected();
	}

	public static void noNetMessage(Activity activity) {
		AppMsg.makeText(activity, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
	}

	/**
	 * Shows the progress dialog, replacing the one shown before.
	 */
	public static void showProgressDialog(Context context) {
		// Closing first keeps an earlier dialog from being left on screen with nothing referencing
		// it.
		dismissDialog();
		// The final true makes the dialog's progress indeterminate.
		progressDialog = ProgressDialog.show(context,
				context.getString(R.string.progress_dialog_title),
				context.getString(R.string.progress_loading_message), true);
	}

	/**
	 * Closes the progress dialog; does nothing when none is shown.
	 */
	public static void dismissDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity is gone and took the window with it
			}
			// The field is cleared even when dismiss threw, so the next call does nothing.
			progressDialog = null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 10dp gives
		// 15.0 + 0.5 = 15.5, which becomes 15. At density 2.75, 10dp gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
