// Stand-in for the ad network's SDK, which is not reachable here: an interstitial that never loads,
// so a() reports the failure to its listener, b() is always false and c() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class j implements a
{
	private m listener;

	public j(Context context, String placementId)
	{
	}

	public void a(m listener)
	{
		this.listener = listener;
	}

	public void a()
	{
		if (this.listener != null) this.listener.a(this, new c());
	}

	public boolean b()
	{
		return false;
	}

	public void c()
	{
	}
}
