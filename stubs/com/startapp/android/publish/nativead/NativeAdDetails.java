// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: there is no ad network, so no ad is ever served.
package com.startapp.android.publish.nativead;

import android.content.Context;

public interface NativeAdDetails {
	void sendClick(Context context);

	void sendImpression(Context context);
}
