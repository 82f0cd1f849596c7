/*
 * Settings screen for the lock screen. onCreate records the display size, starts sr, loads
 * StartApp ads and wires each row of activity_demo either to open another screen (g, ma,
 * InsertPatternActivity, the gallery picker) or to write a preference through the shared editor.
 * Six switches mirror boolean keys and commit on every toggle, and the lock type key "2" is set
 * from a single-choice dialog or the PIN dialog. A picked image goes pick → square crop →
 * "bg"/"bgg" preferences by way of onActivityResult.
 */
package com.seldaro.securelockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.soundcloud.android.crop.Crop;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;
import java.util.ArrayList;

public class se extends SherlockActivity  
{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Pixel size of the default display, written on each onCreate; both stay 0 until this activity
	 * has been created once.
	 */
	static int height;
	static int width;
	
	/**
	 * Reports a click only after onReceiveAd has stored a native ad; before that it does nothing.
	 */
	public void freeAppClick(View view) {
		if (nativeAd != null) {
			nativeAd.sendClick(se.this);
		}
	}
	/**
	 * Makes sure the interstitial is shown at most once per activity instance, on the first ad
	 * that arrives.
	 */
	private Boolean showAd = true;
	
	/**
	 * These are built with this activity as context while the instance is constructed, before
	 * onCreate runs.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
	private NativeAdDetails nativeAd = null;
	private AdEventListener nativeAdListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			// Only the first native ad is kept; the load request asks for one.
			ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds();
			if (nativeAdsList.size() > 0) {
				nativeAd = nativeAdsList.get(0);
			}
			if (showAd) {
				startAppAd.showAd();
				showAd = false;
			}
			// An impression is sent on every received ad while one is held.
			if (nativeAd != null) {
				nativeAd.sendImpression(se.this);
			}
		}
		@Override
		public void onFailedToReceiveAd(Ad ad) {
			
		}
	};
	
	 @Override 
	  public void onCreate(Bundle savedInstanceState) 
	  {    
	      super.onCreate(savedInstanceState);
	      // The SDK is initialised before the slider and native ad calls below.
	      StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
	      DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels; 
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			editor = preferences.edit();
			// sr is started each time this screen is created; starting a running service again
			// only delivers another start command.
			startService(new Intent(this,sr.class));
	      setContentView(R.layout.activity_demo);	
	      StartAppAd.showSlider(se.this);
	      startAppNativeAd.loadAd(new NativeAdPreferences()
	      .setAdsNumber(1)
	      .setAutoBitmapDownload(true)
	      .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150), nativeAdListener); 

			TextView  bg = (TextView) findViewById(R.id.bg);
				bg.setOnClickListener(new View.OnClickListener() { 
			

				public void onClick(View v) 
				{
					Intent intent = new Intent(getApplicationContext(),	g.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					
				}
			});
			
		TextView  prev = (TextView) findViewById(R.id.prev);
			prev.setOnClickListener(new View.OnClickListener() { 
			

				public void onClick(View v) 
				{
					Intent intent = new Intent(getApplicationContext(),	ma.class);
					startActivity(intent);
				}
			});
			
			TextView  gal = (TextView) findViewById(R.id.gall);
				gal.setOnClickListener(new View.OnClickListener() { 
			

				public void onClick(View v) 
				{
				
					// The picked image comes back in onActivityResult with Crop.REQUEST_PICK.
					Crop.pickImage(se.this);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			
		TextView  pattern = (TextView) findViewById(R.id.pattern);
			pattern.setOnClickListener(new View.OnClickListener() { 
						
				public void onClick(View v) 
				{ 
					
					Intent intent = new Intent( getApplicationContext(), InsertPatternActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
				}
			});
			
	    
		TextView security = (TextView) findViewById(R.id.security);
		security.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						se.this);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						se.this, android.R.layout.select_dialog_singlechoice);
				
				arrayAdapter.add(getApplicationContext().getString(R.string.none));
				arrayAdapter.add(getApplicationContext().getString(R.string.pin));
				arrayAdapter.add(getApplicationContext().getString(R.string.patter));

				
				  // "2" holds the lock type: 0 none, 1 PIN, 2 pattern
				  int i = preferences.getInt("2", 0);
				  // The saved type preselects its row; the null listener here is replaced by the
				  // one given to setAdapter below, which handles the taps.
				  builderSingle.setSingleChoiceItems(arrayAdapter, i, null);
				
				builderSingle.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
						});

				builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int which)
							{
								// The choice is found by comparing the label with the same string
								// resources added above, not by the index.
								String strName = arrayAdapter.getItem(which);
								if (strName.equals(getApplicationContext().getString(R.string.none)))
								{

									editor.putInt("2", 0);
									editor.commit();

								}
								else if (strName.equals(getApplicationContext().getString(R.string.pin)))
								{
									// "0" means no PIN is stored; password() then sets type 1
									// itself after a valid save, so the type is only changed here
									// when a PIN exists.
									String s = preferences.getString("p", "0");
											if (s.equals("0")) 
											{
										   password();
											}else{
												editor.putInt("2", 1);
												editor.commit();
											}
								}
								else if (strName.equals(getApplicationContext().getString(R.string.patter)))
								{
									// "1" means no pattern is stored; the pattern screen opens
									// instead and "2" is left unchanged.
									String s = preferences.getString("pass", "1");
									if (s.equals("1")) 
									{
								Intent intent = new Intent(
										getApplicationContext(),
										InsertPatternActivity.class);
										startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
									}else{
										editor.putInt("2", 2);
										editor.commit();
									}
									
								}
								
							}
						});
				builderSingle.show();
			}
		});
	
	
	Switch formatSwitch = (Switch) findViewById(R.id.format);
	// Each switch is set from its saved value before its listener is attached, so this initial
	// setChecked writes nothing back.
	formatSwitch.setChecked(preferences.getBoolean("format", false));

	// Every toggle writes and commits at once, so leaving the screen never loses a change.
	formatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	{

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{

			if (isChecked)
			{
				editor.putBoolean("format", true);
				editor.commit();
				

			}
			else
			{
				editor.putBoolean("format", false);
				editor.commit();
				

			}
		}
	});

	
		Switch visibilitySwitch = (Switch) findViewById(R.id.visb);
		// The key is spelled "visbilty"; changing the spelling here would stop this switch from
		// finding the values already saved.
		visibilitySwitch.setChecked(preferences.getBoolean("visbilty", true));
	
		visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{

				if (isChecked)
				{
					editor.putBoolean("visbilty", true);
					editor.commit();
					

				}
				else
				{
					editor.putBoolean("visbilty", false);
					editor.commit();
					

				}
			}
		});
		
		
		Switch lockSwitch = (Switch) findViewById(R.id.c);
		// "lock" is the flag rb checks before opening ma; both use the default true, so locking is
		// on until the user turns it off.
		lockSwitch.setChecked(preferences.getBoolean("lock", true));
	
		lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{

				if (isChecked)
				{
					editor.putBoolean("lock", true);
					editor.commit();
					

				}
				else
				{
					editor.putBoolean("lock", false);
					editor.commit();
					

				}
			}
		});
	
		TextView pass = (TextView) findViewById(R.id.pass);
		pass.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v)
			{
				
				password();

			}
		});	
		
		Switch systemLockSwitch = (Switch) findViewById(R.id.d);
		systemLockSwitch.setChecked(preferences.getBoolean("systemlock", true));

		systemLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{

				if (isChecked) {
					editor.putBoolean("systemlock", true);
					editor.commit();
				

				} else {
					editor.putBoolean("systemlock", false);
					editor.commit();
					

				}
			}
		});
		
		
		Switch soundSwitch = (Switch) findViewById(R.id.sound);
		soundSwitch.setChecked(preferences.getBoolean("sound", true));

		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{

				if (isChecked) 
				{
					editor.putBoolean("sound", true);
					editor.commit();
					

				}
				else 
				{
					editor.putBoolean("sound", false);
					editor.commit();
					

				}
			}
		});
		
		Switch vibrationSwitch = (Switch) findViewById(R.id.vib);
		vibrationSwitch.setChecked(preferences.getBoolean("vib", true));

		vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{

				if (isChecked) 
				{
					editor.putBoolean("vib", true);
					editor.commit();
				

				}
				else 
				{
					editor.putBoolean("vib", false);
					editor.commit();
					

				}
			}
		});


		
		TextView rate = (TextView) findViewById(R.id.rate);
			rate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.seldaro.securelockscreen")));

				}
			});
			
			TextView more = (TextView) findViewById(R.id.more);
			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));

				}
			});
			
			
			TextView   share = (TextView)findViewById(R.id.share);
			share.setOnClickListener(new View.OnClickListener() {
			 
			
				@Override
				public void onClick(View v) 
				{
					
					// The share text is the R.string.txt resource followed by the store link on a
					// new line, offered through a chooser titled with the app name.
					String shareBody = getString(R.string.txt)+ "\n" +"https://play.google.com/store/apps/details?id=com.seldaro.securelockscreen";
				    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name))); 
				  
				}
			});
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// A pick is acted on only with RESULT_OK, but every crop result is passed on, so
		// handleCrop checks the code itself.
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
        }
	}
	
	
	
	private void beginCrop(Uri source) {
        // The crop always goes to the same file, "cropped" in the cache directory, so each new
        // crop replaces the last.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare forces a 1:1 crop; the result returns with Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).asSquare().start(this);
    }
    
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) { 
        	
            	// On a successful crop, 11 is stored under "bg" and the output URI string under
            	// "bgg"; a cancelled crop leaves both unchanged.
            	editor.putInt("bg", 11);
    			editor.commit();
    			editor.putString("bgg", Crop.getOutput(result).toString());
    			editor.commit();

        } 
    }

	
	@Override
	protected void onPause() {
		super.onPause();
		// The ad object is kept in step with the activity lifecycle.
		startAppAd.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	/**
	 * Opens a dialog with two PIN fields. It is prefilled only when the stored PIN has four
	 * characters, so the default "0" leaves both fields empty.
	 */
	private void password() {

		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getApplicationContext().getString(R.string.set_pin));

		dialog.setContentView(R.layout.paswword);
		final EditText firstField = (EditText) dialog.findViewById(R.id.editText1);
	    final EditText secondField = (EditText) dialog.findViewById(R.id.editText2);

		String s = preferences.getString("p", "0");

		if (s.length() == 4) {
			firstField.setText(s);
			secondField.setText(s);

		}
		Button save = (Button) dialog.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String str1 = firstField.getText().toString();
				String str2 = secondField.getText().toString();

				// Both entries must be exactly four characters; otherwise toast s is shown and the
				// dialog stays open.
				if (str1.length() == 4 && str2.length() == 4) {

					// With both lengths fixed at 4, endsWith is the same as equality: "1234"
					// against "1234" passes, while "1234" against "2234" fails and shows toast h.
					if (str1.endsWith(str2)) {

						// The PIN is saved first and the lock type is then set to 1, so choosing
						// PIN in the security dialog is completed here; the dialog closes only on
						// success.
						editor.putString("p",str1);
						editor.commit();
						editor.putInt("2", 1);
						editor.commit();
						dialog.dismiss();

					} else {

						Toast.makeText(getApplicationContext(),getString(R.string.h), Toast.LENGTH_SHORT).show();

					}
				} else {

					Toast.makeText(getApplicationContext(),getString(R.string.s), Toast.LENGTH_SHORT).show();

				}

			}

		});

		dialog.show();

	}
}
