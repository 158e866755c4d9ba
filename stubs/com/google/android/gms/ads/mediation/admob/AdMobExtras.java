// Stand-in for ad request extras: holds nothing, no server.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {
	public AdMobExtras(Bundle extras) {
	}
}
