/*
 * A compile-time constant, so changing it needs a rebuild.
 */
package code.main.sound;

public class Constants {

	/** Picks the sample ad unit instead of the app's own. */
	public static final boolean SHOW_TEST_ADS = false;
}
