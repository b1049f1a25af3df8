/*
 * Gives the recordings folder on external storage, creating it first so callers can list or write
 * files there at once.
 */
package code.main.sound;

import android.os.Environment;

import java.io.File;

public class FileExplorerActivity {

	/**
	 * The folder the recordings are saved in, created when missing. It ends in a separator,
	 * since file names are joined straight to it.
	 */
	public static String getActualSavedDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
