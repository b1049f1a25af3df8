// Stand-in for Google's ads SDK, which is not served here; ad services are not rebuilt.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * This stub's SMART_BANNER carries no width or height, while the real one spans the screen
	 * width with an automatic height.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
