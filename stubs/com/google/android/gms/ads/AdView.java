// Stand-in for Google's ads SDK, which is not served here; ad services are not rebuilt.
// A plain empty view that loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The real AdView throws IllegalStateException when the unit id is set a second time; this
	 * stub ignores every call.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}
