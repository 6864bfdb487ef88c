// Stand-in for the ad network's SDK, which is not reachable here: the interstitial's listener.
package com.facebook.ads;

public interface m
{
	void d(a ad);

	void a(a ad, c error);

	void b(a ad);

	void c(a ad);

	void e(a ad);

	void a(a ad);
}
