/*
 * A started service that holds no state and does no work; it exists only while MainActivity keeps
 * it running.
 */
package com.garrevo.app.android.yiyuangou.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started in MainActivity.onCreate and stopped in its onDestroy. It does no work of its own.
 */
public class WorkServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binding is refused; the service can only be started.
		return null;
	}
}
