/*
 * Returns a fixed theme index, readable without any activity instance.
 */
package code.main.sound;

public class MainActivity {

	/**
	 * The theme number (0 to 5) used while none is saved: 4, material_dark.
	 */
	public static int getDefaultTheme() {
		return 4;
	}
}
