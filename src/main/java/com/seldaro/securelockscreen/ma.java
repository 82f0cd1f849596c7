/*
 * Shows a full-screen lock overlay that is added straight to the WindowManager and holds a
 * two-page pager. Page 1 is shown first and holds a live clock. Page 0 holds either a pattern grid
 * or a PIN pad, chosen by the integer preference "2". Default shared preferences read in onCreate
 * drive the other choices: the background image, the 12/24-hour format, vibration and sound on
 * unlock, and whether the system keyguard is disabled. Each unlock path vibrates, plays a sound,
 * removes wrapperView and finishes; ringing or off-hook calls also remove it, and onDestroy stops
 * the clock thread and the call listener.
 */
package com.seldaro.securelockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lock screen shown as a system overlay window. It offers a slide page with
 * the clock and, depending on the settings, a PIN pad or a pattern lock.
 */
public class ma extends SherlockActivity {

	

	public static final String _ClassName = ma.class.getName();
	/**
	 * Copy of the most recent pattern with at least four cells, hashed by doCreatePattern and
	 * compared with the stored "pass" value.
	 */
	private List<LockPatternView.Cell> lastPattern;

	vp pager;
	/**
	 * Page count returned by my_adapter.getCount and also passed to pager.set_max_pages; index 0
	 * is the lock page, index 1 the clock page.
	 */
	private int num_pages = 2;
	private TextView statusView;
	TextView error;
	/**
	 * Decoded background bitmap; onCreate hands it to Blur.fastblur once to build the copy shown
	 * behind page 0.
	 */
	Bitmap image;
	/**
	 * Stored PIN read from preference "p"; the default "0" has one character, so onCreate switches
	 * "pinlock" off, and no four-digit entry can ever equal it.
	 */
	private String userPin = "0";
	/**
	 * Digits typed so far, from 0 to 4 characters; reset after a wrong PIN and when a press
	 * arrives with four digits already held.
	 */
	private String userEntered;

	LinearLayout lt;
	/**
	 * Set while LockKeyPadOperation waits after a wrong PIN; enterDigit and the PIN delete button
	 * ignore input while it is true.
	 */
	private boolean keyPadLockedFlag = false;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private TextView pinBox0;
	private TextView pinBox1;
	private TextView pinBox2;
	private TextView pinBox3;
	/**
	 * The four PIN boxes indexed by digit position; a filled box shows "8", an empty one "".
	 */
	private TextView[] pinBoxArray;
	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button buttonDelete;
	/**
	 * Root of the overlay added through winMan; it lives outside the activity window, so every
	 * exit path removes it explicitly before calling finish.
	 */
	private RelativeLayout wrapperView;
	private WindowManager winMan;
	private Shimmer shimmer;
	private Typeface tf;
	private ShimmerTextView tv;

	private ImageView mBlurredImage;
	/**
	 * Ticker thread started by slidelock; interrupted when page 1 is destroyed and again in
	 * onDestroy.
	 */
	private Thread clock;
	private PhoneStateListener callStateListener;

	// frees an unlock sound's player once it has played
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(final MediaPlayer mp) {
			mp.release();
		}
	};

	// implement the OnPatternListener
	private final LockPatternView.OnPatternListener mPatternViewListener = new LockPatternView.OnPatternListener() {
		// Resets the grid to Correct mode when a new drawing starts, so a red Wrong display from
		// the last attempt does not carry over.
		public void onPatternStart() {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		}

		public void onPatternCleared() {
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern,
				MotionEvent last_event) {

		}

		// This is the only callback that acts; it receives the finished pattern.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			doCreatePattern(pattern);
		}
	};
	protected LockPatternView lockPatternView;
	protected TextView lockTextInfo;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// One set of parameters serves both the activity window and the addView call: a
		// system-alert window that shows over the keyguard, dismisses it and fills the screen.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);

		winMan = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		wrapperView = new RelativeLayout(getBaseContext());

		getWindow().setAttributes(params);

		// Registered before the overlay is added; onDestroy unregisters the same listener.
		listenForCalls();

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		
		
		// "systemlock" defaults to true when unset, in which case the system keyguard is disabled
		// through a KeyguardLock.
		if (pref.getBoolean("systemlock", true)) {
			final KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE))
					.newKeyguardLock("keyguard");
			lock.disableKeyguard();
		}

		View.inflate(this, R.layout.main, wrapperView);
		userEntered = "";

		pinBoxArray = new TextView[4];

		userPin = pref.getString("p", "0");

		// Any stored value that is not exactly four characters turns "pinlock" off; for example,
		// the default "0" has length 1.
		if (userPin.length() != 4) {
			editor.putBoolean("pinlock", false);
			editor.commit();
		}

		// Shimmer is built only on Honeycomb or newer; slidelock checks the same version before
		// using it, so on older versions shimmer stays null and is never touched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shimmer = new Shimmer();
		}

		pager = (vp) wrapperView.findViewById(R.id.pager);
		pager.set_max_pages(num_pages);
		pager.setBackgroundAsset(R.drawable.transparent);

		ImageView im = (ImageView) wrapperView.findViewById(R.id.im);

		// inSampleSize 2 decodes bundled images at half width and half height, for example
		// 1080x1920 becomes 540x960. The custom image from "bgg" is decoded with decodeStream and
		// without these options, so it keeps full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// "bg" values 1 to 10 pick a bundled drawable and 11 picks the user URI; any other value
		// sets no background and leaves image unset.
		if (pref.getInt("bg", 1) == 1) {
			im.setBackgroundResource(R.drawable.a);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.a,
					options);
		} else if (pref.getInt("bg", 1) == 2) {
			im.setBackgroundResource(R.drawable.b);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.b,
					options);
		} else if (pref.getInt("bg", 1) == 3) {
			im.setBackgroundResource(R.drawable.c);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.c,
					options);
		} else if (pref.getInt("bg", 1) == 4) {
			im.setBackgroundResource(R.drawable.d);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.d,
					options);
		} else if (pref.getInt("bg", 1) == 5) {
			im.setBackgroundResource(R.drawable.e);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.e,
					options);
		} else if (pref.getInt("bg", 1) == 6) {
			im.setBackgroundResource(R.drawable.f);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.f,
					options);
		} else if (pref.getInt("bg", 1) == 7) {
			im.setBackgroundResource(R.drawable.g);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.g,
					options);
		} else if (pref.getInt("bg", 1) == 8) {
			im.setBackgroundResource(R.drawable.h);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.h,
					options);
		} else if (pref.getInt("bg", 1) == 9) {
			im.setBackgroundResource(R.drawable.i);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.i,
					options);
		} else if (pref.getInt("bg", 1) == 10) {
			im.setBackgroundResource(R.drawable.j);
			image = BitmapFactory.decodeResource(getResources(), R.drawable.j,
					options);
		} else if (pref.getInt("bg", 1) == 11) {
			pager.setBackgroundAsset(R.drawable.transparent);
			// "bgg" holds the URI string of the chosen picture and defaults to empty.
			Uri uri = Uri.parse(pref.getString("bgg", ""));

			// If opening, decoding or closing fails, both the pager background and the blur source
			// fall back to drawable a; whatever setImageURI already showed on im stays.
			try {

				im.setImageURI(uri);
				final InputStream in = getContentResolver().openInputStream(uri);
				image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				pager.setBackgroundAsset(R.drawable.a);
				image = BitmapFactory.decodeResource(getResources(),
						R.drawable.a, options);
				e.printStackTrace();
			}
		}


		mBlurredImage = (ImageView) wrapperView
				.findViewById(R.id.blurred_image);

		// The blurred copy is made once, with the argument 20, and reused every time page 0 is
		// selected.
		final Bitmap blurredBackground = Blur.fastblur(this, image, 20);

		// Typeface loaded from the asset "a.ttf" and applied to the text on every page.
		tf = Typeface.createFromAsset(getAssets(), "a.ttf");

		pager.setAdapter(new my_adapter());
		// Starts on the clock page; the lock page is reached by swiping to page 0.
		pager.setCurrentItem(1);
		final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				super.onPageSelected(position);

				// In pattern mode ("2" is 2), paging is switched off on page 0 so the user cannot
				// swipe back; only the pattern page's delete button turns it on again. Page 0 gets
				// the blurred background and every other page a transparent one.
				if (position == 0) {
					if(pref.getInt("2", 0) == 2){
						pager.setPagingEnabled(false);
					}
					mBlurredImage.setImageBitmap(blurredBackground);
				} else {
					mBlurredImage.setImageResource(R.drawable.transparent);
				}

				// "2" equal to 0 means no lock: reaching page 0 unlocks at once, with the same
				// vibration and sound as a correct PIN or pattern.
				if (pref.getInt("2", 0) == 0 && position == 0) {

					if (pref.getBoolean("vib", true)) {
						final Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(200);
					}

					if (pref.getBoolean("sound", true)) {
						final MediaPlayer mp = MediaPlayer.create(
								getBaseContext(), R.raw.a);
						mp.setOnCompletionListener(releasePlayer);
						mp.start();
					}

					winMan.removeView(wrapperView);
					finish();
				}
			}
		};

		pager.setOnPageChangeListener(pageListener);

		// The layout is shown through the WindowManager rather than setContentView.
		winMan.addView(wrapperView, params);

	}

	@Override
	protected void onDestroy() {
		// clock is still null if page 1 was never instantiated.
		if (clock != null) {
			clock.interrupt();
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Maps the button's id to a digit and appends it unless the pad is locked. For example, with
	 * "123" held, pressing 4 makes "1234" and fills box 3. It is then compared with userPin; a
	 * mismatch shakes lt, locks the pad and starts LockKeyPadOperation, which clears everything
	 * after about a second.
	 */
	private void enterDigit(final View v, final Button button) {
		String digit = null;

		if (!keyPadLockedFlag) {

			if (button.getId() == R.id.button0) {
				digit = "0";
			} else if (button.getId() == R.id.button1) {
				digit = "1";
			} else if (button.getId() == R.id.button2) {
				digit = "2";
			} else if (button.getId() == R.id.button3) {
				digit = "3";
			} else if (button.getId() == R.id.button4) {
				digit = "4";
			} else if (button.getId() == R.id.button5) {
				digit = "5";
			} else if (button.getId() == R.id.button6) {
				digit = "6";
			} else if (button.getId() == R.id.button7) {
				digit = "7";
			} else if (button.getId() == R.id.button8) {
				digit = "8";
			} else if (button.getId() == R.id.button9) {
				digit = "9";
			}

			if (userEntered.length() < 4) {

				userEntered += digit;
				Log.v("PinView", "User entered " + userEntered.length() + " digits");
				// Length minus one is the box for the newest digit, so the first digit fills box
				// 0.
				pinBoxArray[userEntered.length() - 1].setText("8");
				if (userEntered.length() == 4) {
					if (userEntered.equals(userPin)) {

						if (pref.getBoolean("vib", true)) {
							final Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(200);
						}

						if (pref.getBoolean("sound", true)) {
							final MediaPlayer mp = MediaPlayer.create(
									getBaseContext(), R.raw.a);
							mp.setOnCompletionListener(releasePlayer);
							mp.start();
						}

						winMan.removeView(wrapperView);

						finish();

					} else {
						final Animation shake = AnimationUtils.loadAnimation(
								this, R.anim.shake);
						statusView.setTextColor(Color.RED);
						statusView.setText(getString(R.string.wrong_pin));
						lt.startAnimation(shake);
						keyPadLockedFlag = true;
						Log.v("PinView", getString(R.string.wrong_pin));
						new LockKeyPadOperation().execute("");
					}
				}
			} else {
				pinBoxArray[0].setText("");
				pinBoxArray[1].setText("");
				pinBoxArray[2].setText("");
				pinBoxArray[3].setText("");
				userEntered = "";

				statusView.setText("");

				userEntered += digit;
				Log.v("PinView", "User entered " + userEntered.length() + " digits");
				pinBoxArray[userEntered.length() - 1].setText("8");
			}
		}
	}

	/**
	 * Both ringing and off-hook remove the overlay and finish. Each removal sits in a try block
	 * because removeView throws once the view is detached, which can happen when a second state
	 * change follows the first.
	 */
	void listenForCalls() {
		final TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(final int state,
					final String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					try {
						winMan.removeView(wrapperView);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					try {
						winMan.removeView(wrapperView);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Builds the pager's pages on demand: position 0 is the lock page and position 1 the clock
	 * page.
	 */
	private class my_adapter extends PagerAdapter {

		@Override
		public int getCount() {

			return num_pages;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object o) {

			return view == o;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			container.removeView((View) object);
			// Destroying the clock page stops its ticker; instantiating the page again starts a
			// new one through slidelock.
			if (position == 1) {
				clock.interrupt();
			}

		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			View new_view = null;
			if (position == 0) {
				// Only the value 2 selects the pattern grid; 0 and every other value get the PIN
				// pad.
				if(pref.getInt("2", 0) == 2){
					new_view = patternlock();
				}else{
					new_view = pinLock();
				}
				container.addView(new_view);
			}else if (position == 1) {
				new_view = slidelock();
				container.addView(new_view);
			}
			return new_view;
		}
	}

	/**
	 * Builds the clock page: the time, date and am/pm label are filled once here, then refreshed
	 * every second by the clock thread. "format" true gives "HH:mm" 24-hour time; false gives
	 * "hh:mm" plus a separate am/pm label.
	 */
	private View slidelock() {
		final View view1 = getLayoutInflater().inflate(
				R.layout.fragmenttab2, null);
		final TextView time;
		final TextView dates;
		final TextView am;

		// Time
		time = (TextView) view1.findViewById(R.id.textView1);

		dates = (TextView) view1.findViewById(R.id.textView2);
		am = (TextView) view1.findViewById(R.id.textView5);

		tv = (ShimmerTextView) view1.findViewById(R.id.shimmer_tv);
		
		tv.setTypeface(tf);
		
		// Same version check as in onCreate, since shimmer is null below Honeycomb; older versions
		// get plain white text instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			shimmer.start(tv);
		}else{
			tv.setTextColor(Color.WHITE);
		}
		
		final Calendar cal = Calendar.getInstance();
		final Date currentLocalTime = cal.getTime();
		DateFormat timeFormat;
		if (pref.getBoolean("format", false))
			timeFormat = new SimpleDateFormat("HH:mm");
		else
			timeFormat = new SimpleDateFormat("hh:mm");
		final String localTime = timeFormat.format(currentLocalTime);

		final DateFormat date = new SimpleDateFormat("EEEE dd:MMM:yyyy");
		final String localdate = date.format(currentLocalTime);

		final DateFormat amPmFormat = new SimpleDateFormat("a");
		final String amPm = amPmFormat.format(currentLocalTime);

		// The am/pm label is filled only in 12-hour mode and emptied otherwise.
		if (!pref.getBoolean("format", false)) {

			am.setText(amPm);
		} else {

			am.setText("");
		}

		time.setText(localTime);
		dates.setText(localdate);

		time.setTypeface(tf);
		am.setTypeface(tf);
		dates.setTypeface(tf);

		// refreshes the clock once a second
		clock = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						// Sleeps first, then posts the update to the UI thread, because the views
						// may only be changed there. An interrupt during the sleep throws
						// InterruptedException, which ends the loop quietly. Each tick reads
						// "format" again, so a changed setting shows within a second.
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								final Calendar cal = Calendar.getInstance();
								final Date currentLocalTime = cal.getTime();
								DateFormat timeFormat;
								if (pref.getBoolean("format", false))
									timeFormat = new SimpleDateFormat("HH:mm");
								else
									timeFormat = new SimpleDateFormat("hh:mm");
								final String localTime = timeFormat
										.format(currentLocalTime);

								final DateFormat date = new SimpleDateFormat(
										"EEEE dd:MMM:yyyy");
								final String localdate = date
										.format(currentLocalTime);

								final DateFormat amPmFormat = new SimpleDateFormat("a");
								final String amPm = amPmFormat.format(currentLocalTime);

								if (!pref.getBoolean("format", false)) {

									am.setText(amPm);
								} else {

									am.setText("");
								}

								time.setText(localTime);
								dates.setText(localdate);
							}
						});
					}
				} catch (final InterruptedException e) {
				}
			}
		};
		clock.start();
		return view1;
	}

	/**
	 * Builds the PIN page, binds its four boxes into pinBoxArray and wires the ten digit buttons
	 * and the delete button. When "2" is 0, the rv layout is hidden.
	 */
	private View pinLock() {
		final View view1 = getLayoutInflater().inflate(
				R.layout.fragmenttab1, null);

		if(pref.getInt("2", 0) == 0){
			RelativeLayout rv = (RelativeLayout) view1.findViewById(R.id.rv);
			rv.setVisibility(View.GONE);
		}
		buttonDelete = (Button) view1.findViewById(R.id.buttonDeleteBack);
		buttonDelete.setTypeface(tf);
		TextView tb = (TextView) view1.findViewById(R.id.titleBox);
		tb.setTypeface(tf);

		buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Delete removes the last digit and blanks its box; after removal the new length
				// equals that box's index, so "12" becomes "1" and box 1 is cleared. With nothing
				// entered, it returns to the clock page instead.
				if (!keyPadLockedFlag) {
					if (userEntered.length() > 0) {
						userEntered = userEntered.substring(0,
								userEntered.length() - 1);
						pinBoxArray[userEntered.length()].setText("");
					} else {
						pager.setCurrentItem(1);
					}
				}
			}
		});

		lt = (LinearLayout) view1.findViewById(R.id.lt);

		// assign the TextViews defined earlier
		pinBox0 = (TextView) view1.findViewById(R.id.pinBox0);
		pinBox1 = (TextView) view1.findViewById(R.id.pinBox1);
		pinBox2 = (TextView) view1.findViewById(R.id.pinBox2);
		pinBox3 = (TextView) view1.findViewById(R.id.pinBox3);

		pinBoxArray[0] = pinBox0;
		pinBoxArray[1] = pinBox1;
		pinBoxArray[2] = pinBox2;
		pinBoxArray[3] = pinBox3;

		statusView = (TextView) view1.findViewById(R.id.statusMessage);
		statusView.setTypeface(tf);

		// Each digit button passes itself to enterDigit, which picks the digit from the button's
		// id.
		button0 = (Button) view1.findViewById(R.id.button0);
		button0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button0);
			}
		});

		button1 = (Button) view1.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button1);
			}
		});

		button2 = (Button) view1.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button2);
			}
		});

		button3 = (Button) view1.findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button3);
			}
		});

		button4 = (Button) view1.findViewById(R.id.button4);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button4);
			}
		});

		button5 = (Button) view1.findViewById(R.id.button5);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button5);
			}
		});

		button6 = (Button) view1.findViewById(R.id.button6);
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				enterDigit(v, button6);
			}
		});

		button7 = (Button) view1.findViewById(R.id.button7);
		button7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button7);
			}
		});

		button8 = (Button) view1.findViewById(R.id.button8);
		button8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				enterDigit(v, button8);
			}
		});

		button9 = (Button) view1.findViewById(R.id.button9);
		button9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				enterDigit(v, button9);
			}

		});
		return view1;
	}

	/**
	 * Builds the pattern page. Tactile feedback is off, and the grid runs in stealth mode when
	 * "visbilty" is false (the key is used as spelled).
	 */
	private View patternlock() {

		final View view1 = getLayoutInflater().inflate(
				R.layout.screen, null);

		lockPatternView = (LockPatternView) view1
				.findViewById(R.id.lock_pattern_view);
		lockPatternView.setTactileFeedbackEnabled(false);
		lockPatternView.setOnPatternListener(mPatternViewListener);
		if (!pref.getBoolean("visbilty", true))
			lockPatternView.setInStealthMode(true);

		Button buttonDelete = (Button) view1
				.findViewById(R.id.buttonDeleteBack);
		buttonDelete.setTypeface(tf);
		TextView tb = (TextView) view1.findViewById(R.id.titleBox);
		tb.setTypeface(tf);

		buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Paging is re-enabled here because onPageSelected switched it off when page 0 was
				// reached in pattern mode.
				pager.setPagingEnabled(true);
				pager.setCurrentItem(1);
			}
		});

		error = (TextView) view1.findViewById(R.id.error);
		error.setTypeface(tf);
		return view1;
	}

	private void doCreatePattern(final List<LockPatternView.Cell> pattern) {

		// A pattern of fewer than four cells is only shown as Wrong; it is not hashed and no
		// message appears.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else {
			lastPattern = new ArrayList<LockPatternView.Cell>();
			lastPattern.addAll(pattern);
			// The copy is hashed with LockPatternUtils.patternToSha1 and compared with the string
			// in "pass", whose default is "1".
			if (LockPatternUtils.patternToSha1(lastPattern).equals(
					pref.getString("pass", "1"))) {

				if (pref.getBoolean("vib", true)) {
					final Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(200);
				}

				if (pref.getBoolean("sound", true)) {
					final MediaPlayer mp = MediaPlayer.create(
							getBaseContext(), R.raw.a);
					mp.setOnCompletionListener(releasePlayer);
					mp.start();
				}

				winMan.removeView(wrapperView);

				finish();

			} else {
				// On a mismatch the message shakes, the grid and the listener's list are cleared,
				// and ClearPatternErrorOperation blanks the message after about a second.
				final Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				error.setText(R.string.wrong_pattern);
				error.startAnimation(shake);

				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.clearPattern();
				pattern.clear();
				new ClearPatternErrorOperation().execute("");

			}
		}
	}


	/**
	 * Copies the system haptic-feedback setting onto lockPatternView; if reading the setting
	 * throws, feedback stays off.
	 */
	protected void initTactileFeedback() {
		boolean hapticEnabled = false;
		try {
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
				hapticEnabled = true;
			} else
				hapticEnabled = false;
		} catch (Throwable t) {

		}

		lockPatternView.setTactileFeedbackEnabled(hapticEnabled);
	}


	/**
	 * Keeps the keypad locked for a moment after a wrong PIN, then clears the
	 * entry.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(final String... arg0) {
			// Two 500 ms sleeps on the background thread give roughly a one-second lockout.
			for (int i = 0; i < 2; i++) {
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(final String result) {
			statusView.setText("");
			pinBoxArray[0].setText("");
			pinBoxArray[1].setText("");
			pinBoxArray[2].setText("");
			pinBoxArray[3].setText("");
			userEntered = "";
			keyPadLockedFlag = false;
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
		}
	}

	/**
	 * Clears the wrong-pattern message after a short delay.
	 */
	private class ClearPatternErrorOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(final String... arg0) {
			// Same roughly one-second wait as LockKeyPadOperation, off the UI thread.
			for (int i = 0; i < 2; i++) {
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(final String result) {
			// Runs on the UI thread and blanks the wrong-pattern message.
			error.setText("");
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
		}

	}

	protected void setLockTextInfo(final int rvalue) {
		// Looks up the id in the activity's own window, not in wrapperView, where the pages are
		// inflated.
		lockTextInfo = (TextView) findViewById(rvalue);
	}

	protected void setLockPatternView(final int rvalue) {
		// Same lookup in the activity's own window; tactile feedback is switched off as in
		// patternlock.
		lockPatternView = (LockPatternView) findViewById(rvalue);
		lockPatternView.setTactileFeedbackEnabled(false);
	}

}
