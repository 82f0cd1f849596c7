// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: there is no ad network, so no ad is ever served.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void showSlider(Activity activity) {
	}

	public void showAd() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
