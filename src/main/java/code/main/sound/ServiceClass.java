/*
 * Reads the stored purchase flag from the "prefsfs" preferences, the same file that also holds the
 * theme number in the tests.
 */
package code.main.sound;

import android.content.Context;

public class ServiceClass {

	/**
	 * The purchase state: "1", "2" or "3" hide the ads. The billing service is not part of this
	 * app, so this answers what the preferences hold, "0" (unpaid) when they hold nothing.
	 * Nothing in the app writes a paid state.
	 */
	public static String getUpdated(Context context) {
		// Mode 0 is MODE_PRIVATE; getString throws ClassCastException if "updated" was ever stored
		// as a non-string.
		return context.getSharedPreferences("prefsfs", 0).getString("updated", "0");
	}
}
