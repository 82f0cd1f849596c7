/*
 * Broadcasts are sent through the application, and the tests watch which activity and service get
 * started. They check rb's reaction to the boot action and to screen on and off. They also check
 * the "lock" preference that gates all of these, and that sr keeps rb registered for exactly as
 * long as sr lives.
 */
package com.seldaro.securelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The receiver rb and the service sr that keeps it registered. */
@RunWith(RobolectricTestRunner.class)
public class RbTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent send(final String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper delivers the broadcast; the result is null when nothing was
		// started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootStartsLockAndServiceWhileLockIsOn() {
		assertEquals(ma.class.getName(), send(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
		assertEquals(sr.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock", false).commit();
		assertNull(send(Intent.ACTION_BOOT_COMPLETED));
	}

	@Test
	public void screenOnAndOffReachRbWhileSrRuns() {
		// Before sr is created nothing receives screen off, so no activity starts.
		assertNull(send(Intent.ACTION_SCREEN_OFF));
		final ServiceController<sr> service = Robolectric.buildService(sr.class).create().startCommand(0, 1);
		for (final String action : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF }) {
			final Intent lock = send(action);
			assertEquals(ma.class.getName(), lock.getComponent().getClassName());
			// A receiver has no activity task of its own, so the start must carry
			// FLAG_ACTIVITY_NEW_TASK.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock", false).commit();
		assertNull(send(Intent.ACTION_SCREEN_ON));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock", true).commit();
		// Destroying sr unregisters rb, so screen off is ignored even with "lock" back on.
		service.destroy();
		assertNull(send(Intent.ACTION_SCREEN_OFF));
	}
}
