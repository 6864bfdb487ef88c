// Stand-in for the ad network's SDK, which is not reachable here: an ad, as its listener receives it.
package com.facebook.ads;

public interface Ad
{
}
