/*
 * Preferences are written first, then ma is launched under Robolectric with native graphics, and
 * the tests check what they expect of the lock UI. That covers the clock text, the backgrounds,
 * the feedback on unlock, PIN and pattern entry, and removal on a call. The UI is found among the
 * views handed to the window manager, sized by hand, then worked by clicks, synthetic touches and
 * rendered pixels. Preferences persist across launches inside one test, so a later launch inherits
 * the earlier settings.
 */
package com.seldaro.securelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The lock screen, run on ma as rb or se's preview start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaTest {

	private final Context context = RuntimeEnvironment.getApplication();
	// the pattern of the tests: the top row, then down the right column
	static final int[] L = { 0, 1, 2, 5, 8 };
	/**
	 * Records every media player created during a test, in order of creation, through the create
	 * listener set in setUp.
	 */
	private final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<ma> controller;
	private ma lock;
	private View overlay;
	private vp pager;

	@Before
	public void setUp() {
		// Any media source reports a 200 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private void launch() {
		controller = Robolectric.buildActivity(ma.class).setup();
		lock = controller.get();
		for (final View view : overlays()) {
			// Keeps the last window view that holds R.id.pager, so a second launch in one test
			// points at the new overlay.
			overlay = view.findViewById(R.id.pager) != null ? view : overlay;
		}
		// A fixed 320 by 480 size gives the touch and pixel helpers known coordinates.
		overlay.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		overlay.layout(0, 0, 320, 480);
		pager = (vp) overlay.findViewById(R.id.pager);
	}

	private boolean unlocked() {
		// Both must hold: the overlay has left the window manager and the activity is finishing.
		return !overlays().contains(overlay) && lock.isFinishing();
	}

	private String text(final int id) {
		return ((TextView) overlay.findViewById(id)).getText().toString();
	}

	private void press(final String keys) {
		for (final char key : keys.toCharArray()) {
			// '<' stands for the delete button; any other key k stands for the view whose id name
			// is "button" + k, so '5' gives button5.
			overlay.findViewById(key == '<' ? R.id.buttonDeleteBack
					: context.getResources().getIdentifier("button" + key, "id", context.getPackageName())).performClick();
		}
	}

	private static void touch(final View view, final int action, final float x, final float y) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// a finger swiped right across the pager, towards page 0
	private void swipe() {
		// Seven moves take the finger from x 20 to x 300, with SystemClock.sleep between them so
		// the events carry increasing times.
		touch(pager, MotionEvent.ACTION_DOWN, 20, 200);
		for (int x = 60; x <= 300; x += 40) {
			SystemClock.sleep(10);
			touch(pager, MotionEvent.ACTION_MOVE, x, 200);
		}
		touch(pager, MotionEvent.ACTION_UP, 300, 200);
	}

	// a finger drawn over the given cells (row * 3 + column) of a pattern view
	static void draw(final View view, final int... cells) {
		final float w = view.getWidth() / 3f;
		final float h = view.getHeight() / 3f;
		for (int i = 0; i < cells.length; i++) {
			// Cell c is touched at the centre of column c % 3 and row c / 3; cell 5 gives column
			// 2, row 1.
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, (cells[i] % 3 + 0.5f) * w,
					(cells[i] / 3 + 0.5f) * h);
		}
		// The up position does not matter, because LockPatternView adds no cell on up and only
		// reports the pattern.
		touch(view, MotionEvent.ACTION_UP, 0, 0);
	}

	private int pixel(final View view, final int x, final int y) {
		// Renders the view into a fresh bitmap of its own size and reads one pixel from it.
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private void aMomentLater() throws InterruptedException {
		// Waits 1.5 s of real time, then runs whatever the main looper has queued by then.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clockShowsTwelveOrTwentyFourHours() {
		prefs().putBoolean("format", false).commit();
		launch();
		// "09:05" passes this check and "13:05" does not.
		assertTrue(text(R.id.textView1).matches("(0[1-9]|1[0-2]):[0-5]\\d"));
		assertTrue(text(R.id.textView5).matches("AM|PM"));
		// The date must read a word, a space, two digits, a colon, three word characters, a colon
		// and four digits.
		assertTrue(text(R.id.textView2).matches("\\w+ \\d\\d:\\w{3}:\\d{4}"));
		assertEquals(context.getString(R.string.slide), text(R.id.shimmer_tv));

		prefs().putBoolean("format", true).commit();
		launch();
		assertTrue(text(R.id.textView1).matches("([01]\\d|2[0-3]):[0-5]\\d"));
		// In 24-hour mode the AM/PM field stays empty.
		assertEquals("", text(R.id.textView5));
	}

	@Test
	public void clockStopsOnceTheUnlockedScreenIsDestroyed() throws InterruptedException {
		prefs().putInt("2", 0).commit();
		// Threads that existed before the launch are excluded. Of the new ones, only those whose
		// class is nested in ma count, and exactly one is expected.
		final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		launch();
		final Set<Thread> clocks = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		clocks.removeAll(before);
		clocks.removeIf(thread -> !thread.getClass().getName().startsWith(ma.class.getName() + "$"));
		assertEquals(1, clocks.size());
		swipe();
		// After the slide unlocks and the activity is destroyed, each counted thread must end
		// within 2 s.
		controller.pause().stop().destroy();
		for (final Thread clock : clocks) {
			clock.join(2000);
			assertFalse(clock.isAlive());
		}
	}

	@Test
	public void backgroundFollowsChoiceAndBlursBehindPageZero() throws Exception {
		prefs().putInt("bg", 3).commit();
		launch();
		// Pixel (2, 2) of the overlay must show the colour expected for background 3.
		assertEquals(Color.rgb(20, 100, 60), pixel(overlay, 2, 2));

		// a picked image, black on the left and white on the right
		final Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.WHITE);
		final int[] black = new int[32 * 64];
		Arrays.fill(black, Color.BLACK);
		// After this, columns 0 to 31 are black and columns 32 to 63 are white.
		picked.setPixels(black, 0, 32, 0, 0, 32, 64);
		final File file = new File(context.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// bg 11 selects the image at "bgg", the same pair SeTest's gallery test stores; lock type
		// 2 is set as well.
		prefs().putInt("bg", 11).putString("bgg", Uri.fromFile(file).toString()).putInt("2", 2).commit();
		launch();
		assertTrue(((ImageView) overlay.findViewById(R.id.im)).getDrawable() instanceof BitmapDrawable);
		pager.setCurrentItem(0);
		final Bitmap blurred = ((BitmapDrawable) ((ImageView) overlay.findViewById(R.id.blurred_image)).getDrawable())
				.getBitmap();
		// Column 0 must stay black, while columns 31 and 32 on the border take some of the other
		// half's colour. lock.image keeps the sharp original at column 31.
		assertEquals(Color.BLACK, blurred.getPixel(0, 10));
		assertNotEquals(Color.BLACK, blurred.getPixel(31, 10));
		assertNotEquals(Color.WHITE, blurred.getPixel(32, 10));
		assertEquals(Color.BLACK, lock.image.getPixel(31, 10));

		// an image that cannot be opened: background a
		prefs().putString("bgg", Uri.fromFile(new File(context.getCacheDir(), "gone.png")).toString()).commit();
		// A file that does not exist must fall back to a fixed colour at (2, 2).
		launch();
		assertEquals(Color.rgb(25, 60, 120), pixel(overlay, 2, 2));
	}

	@Test
	public void noLockUnlocksOnSlide() {
		prefs().putInt("2", 0).commit();
		launch();
		swipe();
		assertTrue(unlocked());
		// Unlocking by the slide must vibrate for 200 ms and start the first media player created.
		assertEquals(200, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());

		prefs().putBoolean("sound", false).putBoolean("vib", false).commit();
		shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).reset();
		played.clear();
		launch();
		swipe();
		assertTrue(unlocked());
		// With "sound" and "vib" off there must be no vibration and no player at all.
		assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(played.isEmpty());
	}

	@Test
	public void storedPinUnlocks() {
		prefs().putInt("2", 1).putString("p", "2580").commit();
		launch();
		// With a PIN set, the slide alone leaves the screen locked.
		swipe();
		assertFalse(unlocked());
		press("258");
		// After three digits, the third box holds the third digit, "8".
		assertEquals("8", text(R.id.pinBox2));
		assertFalse(unlocked());
		press("0");
		assertTrue(unlocked());
	}

	@Test
	public void wrongPinShakesHoldsThePadThenClears() throws InterruptedException {
		prefs().putInt("2", 1).putString("p", "2580").commit();
		launch();
		pager.setCurrentItem(0);
		// A wrong PIN must show the message and animate R.id.lt. The correct PIN typed straight
		// after is still refused until the wait below has passed.
		press("1111");
		assertFalse(unlocked());
		assertEquals(context.getString(R.string.wrong_pin), text(R.id.statusMessage));
		assertTrue(overlay.findViewById(R.id.lt).getAnimation() != null);
		press("2580");
		assertFalse(unlocked());
		aMomentLater();
		assertEquals("", text(R.id.statusMessage));
		// Once the wait is over, the message and the first box are empty again.
		assertEquals("", text(R.id.pinBox0));
		press("2580");
		assertTrue(unlocked());
	}

	@Test
	public void deleteRemovesADigitThenReturnsToClock() {
		prefs().putInt("2", 1).putString("p", "2580").commit();
		launch();
		pager.setCurrentItem(0);
		// Pressing 2, 5 and then delete must leave the first box reading "8" and the second box
		// empty.
		press("25<");
		assertEquals("8", text(R.id.pinBox0));
		assertEquals("", text(R.id.pinBox1));
		// The entry is now 2, 8, 0: three digits, and not the stored PIN.
		press("80");
		assertFalse(unlocked());
		// Three deletes empty the entry while staying on page 0; one more delete, with nothing
		// left to remove, returns to page 1.
		press("<<<");
		assertEquals(0, pager.getCurrentItem());
		press("<");
		assertEquals(1, pager.getCurrentItem());
	}

	// the pattern L set in the settings (InsertPatternActivity), then the lock screen's pattern page
	private LockPatternView patternPage(final boolean visible) {
		// "visbilty" true must draw the path and false must hide it, as the stealth test checks.
		prefs().putBoolean("visbilty", visible).commit();
		final InsertPatternActivity setting = Robolectric.buildActivity(InsertPatternActivity.class).setup().get();
		// Draws L in InsertPatternActivity, which stores its hash and finishes.
		draw(setting.findViewById(R.id.lock_pattern_view), L);
		assertTrue(setting.isFinishing());
		launch();
		swipe();
		return (LockPatternView) overlay.findViewById(R.id.lock_pattern_view);
	}

	@Test
	public void patternPageStopsPagingAndStoredPatternUnlocks() {
		final LockPatternView view = patternPage(true);
		// The pattern page is page 0, reached by the swipe inside patternPage.
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		// This left swipe would normally move to page 1, but while the pattern page is showing the
		// pager must stay on page 0.
		touch(pager, MotionEvent.ACTION_DOWN, 300, 200);
		for (int x = 260; x >= 20; x -= 40) {
			touch(pager, MotionEvent.ACTION_MOVE, x, 200);
		}
		touch(pager, MotionEvent.ACTION_UP, 20, 200);
		assertEquals(0, pager.getCurrentItem());
		assertFalse(unlocked());
		// passing back over a cell adds nothing
		draw(view, 0, 1, 2, 1, 5, 8);
		// The cells kept are 0, 1, 2, 5, 8, which equal L, so this drawing unlocks.
		assertTrue(unlocked());
	}

	@Test
	public void shortOrWrongPatternIsRefused() throws InterruptedException {
		final LockPatternView view = patternPage(true);
		// x is the horizontal centre of column 0. When cells are square, the point (x, x + width /
		// 18) lies a sixth of a cell below cell 0's centre. That is outside the white dot (a tenth
		// of a cell) and inside the path circle (a quarter), so the point shows the path colour.
		final int x = view.getWidth() / 6;
		draw(view, 0, 1, 2);
		// A three-cell pattern must be marked Wrong, which draws the path red.
		assertEquals(Color.RED, pixel(view, x, x + view.getWidth() / 18));
		assertFalse(unlocked());

		// Four wrong cells must show the error text, and the path must not be red.
		draw(view, 0, 3, 6, 7);
		assertFalse(unlocked());
		assertEquals(context.getString(R.string.wrong_pattern), text(R.id.error));
		assertNotEquals(Color.RED, pixel(view, x, x + view.getWidth() / 18));
		aMomentLater();
		assertEquals("", text(R.id.error));
	}

	@Test
	public void patternPathHiddenInStealthAndBackReturnsToClock() {
		LockPatternView view = patternPage(true);
		final int x = view.getWidth() / 6;
		final int under = pixel(view, x, x + view.getWidth() / 18);
		draw(view, 0, 1, 2);
		// With the path visible, drawing must change that pixel.
		assertNotEquals(under, pixel(view, x, x + view.getWidth() / 18));

		view = patternPage(false);
		draw(view, 0, 1);
		// With "visbilty" false no part of the path is drawn, so the pixel must match the
		// untouched grid.
		assertEquals(under, pixel(view, x, x + view.getWidth() / 18));

		overlay.findViewById(R.id.buttonDeleteBack).performClick();
		// Back must return to page 1, and a swipe must reach the pattern page again.
		assertEquals(1, pager.getCurrentItem());
		swipe();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void callRemovesTheOverlay() {
		// Each call state in turn, on a fresh launch, must remove the overlay.
		for (final int state : Arrays.asList(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK)) {
			launch();
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
			assertTrue(unlocked());
		}
	}
}
