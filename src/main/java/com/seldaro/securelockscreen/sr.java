package com.seldaro.securelockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps rb registered for screen on and off while it runs: Android delivers
 * those two only to a receiver registered in code.
 */
public class sr extends Service {

	/**
	 * One instance, so onDestroy unregisters the same receiver onCreate registered.
	 */
	private final rb receiver = new rb();

	@Override
	public void onCreate() {
		super.onCreate();
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Without this the receiver stays registered after the service ends and is leaked.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Started only, never bound.
		return null;
	}
}
