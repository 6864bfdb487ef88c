// Stand-in for the ad network's SDK, which is not reachable here: an ad error, as its listener receives it.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the SDK's AdError, which has both.
 */
public class AdError
{
}
