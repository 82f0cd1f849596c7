/*
 * Each child of R.id.list is numbered by its position, starting from one. Tapping a child writes
 * that number under "bg" to the default preferences and closes the screen.
 */
package com.seldaro.securelockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the ten backgrounds; the one tapped is stored as "bg" (1 to 10).
 */
public class g extends SherlockActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		final LinearLayout list = (LinearLayout) findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A final copy is made on each pass, so every listener keeps its own number: the fifth
			// child stores 5.
			final int bg = i + 1;
			list.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					editor.putInt("bg", bg);
					editor.commit();
					finish();
				}
			});
		}
	}
}
