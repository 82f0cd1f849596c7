/*
 * Handles screen-on, screen-off and boot-completed broadcasts and, while the "lock" preference is
 * on, opens ma each time; on boot it starts the sr service before opening ma. Any other action
 * does nothing, and nothing happens at all when "lock" is off.
 */
package com.seldaro.securelockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class rb extends BroadcastReceiver {
	private SharedPreferences pref;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Preferences are read again on every broadcast, so a change to "lock" on the settings
		// screen applies from the next event.
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getBoolean("lock", true)) {

			
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				// A receiver's context is not an activity, so NEW_TASK is needed to start one from
				// here; CLEAR_TOP removes activities stacked above an existing ma.
				Intent in = new Intent(context, ma.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(in);

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				Intent in = new Intent(context, ma.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(in);

			} else if (intent.getAction().equals(
					Intent.ACTION_BOOT_COMPLETED)) {

				context.startService(new Intent(context,sr.class));
				Intent in = new Intent(context, ma.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(in);
				
			} 
		}
	}
}
