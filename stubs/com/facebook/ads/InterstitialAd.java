// Stand-in for the ad network's SDK, which is not reachable here: an interstitial that never loads,
// so loadAd() reports the failure to its listener, isAdLoaded() is always false and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		// Fails at once, inside loadAd(), unlike the SDK, which calls back later after its
		// request.
		if (this.listener != null) this.listener.onError(this, new AdError());
	}

	public boolean isAdLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
