/*
 * Each finished drawing on the view from R.layout.screen is either refused in place or written
 * through one shared editor and the screen closed. Only onPatternStart and onPatternDetected act.
 * The back button closes the screen without writing anything.
 */
package com.seldaro.securelockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.List;

/**
 * Sets the unlock pattern: one of at least four cells is stored as "pass"
 * with "2" = 2 (pattern lock).
 */
public class InsertPatternActivity extends SherlockActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		final TextView error = (TextView) findViewById(R.id.error);
		final LockPatternView lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);

		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
				// Drops the previous error as soon as a new drawing begins; the view has already
				// reset its red Wrong mode on the same press.
				error.setText("");
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(final List<LockPatternView.Cell> pattern) {
			}

			public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
				// Three cells or fewer are refused, for example the top row 0, 1, 2; nothing is
				// written and the screen stays open.
				if (pattern.size() < 4) {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					error.setText(R.string.short_pattern);
				} else {
					editor.putString("pass", LockPatternUtils.patternToSha1(pattern));
					editor.putInt("2", 2);
					editor.commit();
					finish();
				}
			}
		});

		findViewById(R.id.buttonDeleteBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
	}
}
