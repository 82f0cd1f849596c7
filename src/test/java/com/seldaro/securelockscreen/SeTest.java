/*
 * A fresh se is built for each test; the tests click its views, then read the default preferences
 * and the intents it started. Robolectric records the activities se starts but does not run them,
 * so g and InsertPatternActivity are built separately and worked on their own. The keys checked
 * here are the ones MaTest writes to drive the lock screen.
 */
package com.seldaro.securelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, from se as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SeTest {

	/**
	 * These are parallel arrays: SWITCHES[i] is the switch stored under KEYS[i], and only the
	 * first one, "format", starts unchecked.
	 */
	private static final int[] SWITCHES = { R.id.format, R.id.visb, R.id.c, R.id.d, R.id.sound, R.id.vib };
	private static final String[] KEYS = { "format", "visbilty", "lock", "systemlock", "sound", "vib" };
	private se settings;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		settings = Robolectric.buildActivity(se.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(settings);
	}

	private void click(final int id) {
		settings.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper, such as opening a dialog or starting
		// an intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started() {
		// Gives the class name of the next activity that se started.
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	private void enterPins(final String first, final String second) {
		// Works on whichever dialog opened last, so a PIN dialog must already be showing.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(first);
		((EditText) dialog.findViewById(R.id.editText2)).setText(second);
		dialog.findViewById(R.id.save).performClick();
	}

	@Test
	public void opensWithItsOptionsAndStartsTheService() {
		// Setup alone is expected to start sr.
		assertEquals(sr.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
		for (final int id : new int[] { R.id.bg, R.id.gall, R.id.prev, R.id.security, R.id.pass, R.id.pattern,
				R.id.format, R.id.visb, R.id.c, R.id.d, R.id.sound, R.id.vib, R.id.rate, R.id.more, R.id.share }) {
			assertTrue(settings.findViewById(id).isShown());
			assertNotEquals("", ((TextView) settings.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void backgroundTappedInGIsStored() {
		click(R.id.bg);
		// Robolectric records the start of g but does not run it, so g is built here.
		final g backgrounds = Robolectric.buildActivity(g.class).setup().get();
		assertEquals(g.class.getName(), started());
		assertEquals(10, ((ViewGroup) backgrounds.findViewById(R.id.list)).getChildCount());
		((ViewGroup) backgrounds.findViewById(R.id.list)).getChildAt(4).performClick();
		// The fifth child gives 5, and the default of 1 differs from it, so this check passes only
		// if the value was actually written.
		assertEquals(5, prefs.getInt("bg", 1));
		assertTrue(backgrounds.isFinishing());
	}

	@Test
	public void galleryImageIsCroppedSquareAndStored() {
		click(R.id.gall);
		final ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		// Hands a picked image back to se, which is expected to start a square crop next.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		final Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(1, crop.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.getIntExtra("aspect_y", 0));
		final Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop's output uri comes back and must be stored under "bgg" together with bg 11.
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		assertEquals(11, prefs.getInt("bg", 1));
		assertEquals(cropped.toString(), prefs.getString("bgg", ""));
	}

	@Test
	public void matchingPinsAreStored() {
		click(R.id.pass);
		enterPins("4812", "4812");
		// Two matching four-digit PINs must store the PIN and lock type 1, then close the dialog.
		assertEquals("4812", prefs.getString("p", "0"));
		assertEquals(1, prefs.getInt("2", 0));
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
	}

	@Test
	public void pinMismatchOrWrongLengthStoresNothing() {
		click(R.id.pass);
		enterPins("4812", "4813");
		// A mismatch and a three-digit PIN each raise their own toast, and neither writes "p" or
		// "2".
		assertEquals(settings.getString(R.string.h), ShadowToast.getTextOfLatestToast());
		enterPins("481", "481");
		assertEquals(settings.getString(R.string.s), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("p"));
		assertFalse(prefs.contains("2"));
	}

	private void chooseSecurity(final int item) {
		click(R.id.security);
		// Clicks the list item at that index in the dialog that offers the security types.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void securityTypeAsksForAMissingPinOrPattern() {
		// With nothing stored, type 1 opens the PIN dialog and type 2 opens InsertPatternActivity,
		// and "2" is left unset.
		chooseSecurity(1);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editText1) != null);
		chooseSecurity(2);
		assertEquals(InsertPatternActivity.class.getName(), started());
		assertFalse(prefs.contains("2"));

		// Once a PIN and a "pass" exist, each choice sets "2" directly; the defaults given to
		// getInt differ from the expected values, so each check needs a real write.
		prefs.edit().putString("p", "4812").putString("pass", "x").commit();
		chooseSecurity(1);
		assertEquals(1, prefs.getInt("2", 0));
		chooseSecurity(2);
		assertEquals(2, prefs.getInt("2", 0));
		chooseSecurity(0);
		assertEquals(0, prefs.getInt("2", 2));
	}

	@Test
	public void shortPatternIsRefused() {
		click(R.id.pattern);
		assertEquals(InsertPatternActivity.class.getName(), started());
		final InsertPatternActivity setting = Robolectric.buildActivity(InsertPatternActivity.class).setup().get();
		// Three cells fall below the four-cell minimum: the error shows, nothing is stored and the
		// screen stays open.
		MaTest.draw(setting.findViewById(R.id.lock_pattern_view), 0, 1, 2);
		assertEquals(setting.getString(R.string.short_pattern), ((TextView) setting.findViewById(R.id.error)).getText());
		assertFalse(prefs.contains("pass"));
		assertFalse(setting.isFinishing());
	}

	@Test
	public void switchesStoreTheirPreferenceAndStartFromIt() {
		for (int i = 0; i < SWITCHES.length; i++) {
			// The old state is the default when reading, so each check passes only if the click
			// stored the flipped value.
			assertEquals(i > 0, ((Switch) settings.findViewById(SWITCHES[i])).isChecked());
			click(SWITCHES[i]);
			assertEquals(i == 0, prefs.getBoolean(KEYS[i], i > 0));
		}
		// A new se must show every switch in the state the clicks stored.
		settings = Robolectric.buildActivity(se.class).setup().get();
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals(i == 0, ((Switch) settings.findViewById(SWITCHES[i])).isChecked());
		}
	}

	@Test
	public void previewRateMoreAndShareSendTheirIntents() {
		click(R.id.prev);
		// Preview must start ma.
		assertEquals(ma.class.getName(), started());
		click(R.id.rate);
		assertEquals("market://details?id=com.seldaro.securelockscreen",
				shadowOf(settings).getNextStartedActivity().getDataString());
		click(R.id.more);
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
		click(R.id.share);
		// The started intent carries an ACTION_SEND in EXTRA_INTENT, as a chooser does, and its
		// text must begin with R.string.txt.
		final Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.txt)));
	}
}
