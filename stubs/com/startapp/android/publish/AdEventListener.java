// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: there is no ad network, so no ad is ever served.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
