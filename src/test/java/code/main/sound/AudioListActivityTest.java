/*
 * Robolectric tests that drive the recordings screen through its UI. Each test writes real files
 * into the recordings folder, launches the manifest's launcher activity, and acts through list
 * rows, their item dialogs and buttons. Preferences in "prefsfs" and "prf" set the theme, paid
 * state and open counter before launch. Every helper that clicks then idles the main looper, so
 * dialog callbacks and posted UI work finish before the asserts run.
 */
package code.main.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setLength gives the file exactly size bytes without writing them, so a 2.5 MB file is cheap
	 * to make.
	 */
	private static File file(String name, long size) throws Exception {
		File f = new File(FileExplorerActivity.getActualSavedDirectory(), name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return f;
	}

	/** Starts the activity that the manifest gives the launcher. */
	private AudioListActivity open() throws Exception {
		// The cast below fails unless the launcher entry is AudioListActivity, so every test also
		// checks the manifest; setup() runs the activity through create, start and resume.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (AudioListActivity) Robolectric.buildActivity(screen, launch).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Taps the row that shows the name, then the item of the dialog that pops up. */
	private static void tap(Activity a, String name, int item) {
		// Matching is by substring, so a name must not be contained in an earlier row's name or
		// that row is tapped instead.
		shadowOf(list(a)).clickFirstItemContainingText(name);
		// Item indices used by the tests: 0 play, 1 delete, 2 send, 3 rename.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static void yes() {
		// Clicks the newest dialog, so this must follow the action that opened the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void button(Activity a, int text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException if no view shows that text.
		found.get(0).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row that the list's adapter builds for the name. */
	private static View row(Activity a, String name) {
		ListView list = list(a);
		// A null convertView makes the adapter build a fresh row rather than reuse a shown one.
		return list.getAdapter().getView(shadowOf(list).findIndexOfItemContainingText(name), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTheSavedThemeFreeSpaceAndOnlyTheRecordings() throws Exception {
		// Theme 1 is expected to map to light_basic.
		app.getSharedPreferences("prefsfs", 0).edit().putInt("theme", 1).commit();
		// ShadowStatFs uses 4096-byte blocks, so 1280 available blocks is 5,242,880 bytes, shown
		// as "5MB".
		ShadowStatFs.registerStats(new File(FileExplorerActivity.getActualSavedDirectory()), 2000, 1280, 1280);
		File mp3 = file("a.mp3", 2_500_000);
		file("b.mp4", 1500);
		// Not audio, so only the two media files are expected as rows.
		file("notes.txt", 10);
		AudioListActivity a = open();

		assertEquals(R.style.light_basic, (int) shadowOf(a).callGetThemeResId());
		assertEquals(a.getString(R.string.exp), a.getTitle().toString());
		assertEquals(a.getString(R.string.espacio) + " 5MB", text(a.getWindow().getDecorView(), R.id.textView3));
		assertEquals(2, list(a).getCount());
		View row = row(a, "a.mp3");
		// The row text differs from formatSize: 2,500,000 bytes is expected as "2.5 MB" and 1500
		// as "1 KB".
		assertEquals("2.5 MB", text(row, R.id.desc));
		// toLocaleString depends on the default locale, and the row must use the same format.
		assertEquals(new Date(mp3.lastModified()).toLocaleString(), text(row, R.id.textView1));
		assertEquals("1 KB", text(row(a, "b.mp4"), R.id.desc));
	}

	@Test
	public void opensWithAnEmptyListWhenTheFolderCannotBeListed() throws Exception {
		File dir = new File(FileExplorerActivity.getActualSavedDirectory());
		// Replacing the folder with a plain file of the same name makes listing it fail; the
		// screen must still open, empty.
		assertTrue(dir.delete() && dir.createNewFile());
		assertEquals(0, list(open()).getCount());
		assertEquals(0, AudioListActivity.getAudioList().length);
	}

	@Test
	public void themeOutsideZeroToFiveKeepsTheManifestTheme() throws Exception {
		app.getSharedPreferences("prefsfs", 0).edit().putInt("theme", 6).commit();
		// Theme 6 is out of range, so the screen keeps the manifest's Theme_Material.
		assertEquals(android.R.style.Theme_Material, (int) shadowOf(open()).callGetThemeResId());
	}

	@Test
	public void formatSizeUsesBinaryUnitsAndThousandsCommas() {
		// Below 1024 the number stays bare, with no unit.
		assertEquals("512", AudioListActivity.formatSize(512));
		assertEquals("1KB", AudioListActivity.formatSize(1024));
		// 1,500,000,000 / 1024 / 1024 = 1430.5, truncated and grouped to "1,430MB".
		assertEquals("1,430MB", AudioListActivity.formatSize(1_500_000_000L));
	}

	@Test
	public void playOpensAViewerForTheFileType() throws Exception {
		File mp3 = file("a.mp3", 1);
		file("b.mp4", 1);
		AudioListActivity a = open();

		tap(a, "a.mp3", 0);
		// getNextStartedActivity removes the intent it returns, so the second tap's intent is read
		// fresh.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(mp3), view.getData());
		assertEquals("audio/mpeg", view.getType());
		tap(a, "b.mp4", 0);
		assertEquals("video/mp4", shadowOf(a).getNextStartedActivity().getType());
	}

	@Test
	public void playWithNoPlayerShowsTheNoAudioAlert() throws Exception {
		file("a.mp3", 1);
		// With checkActivities on, an intent that no activity resolves throws
		// ActivityNotFoundException, which the screen is expected to answer with the noAudio
		// alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AudioListActivity a = open();

		tap(a, "a.mp3", 0);
		assertEquals(a.getString(R.string.noAudio), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteRemovesTheFileAndItsRow() throws Exception {
		File mp3 = file("a.mp3", 1);
		file("b.mp3", 1);
		AudioListActivity a = open();

		tap(a, "a.mp3", 1);
		yes();
		assertFalse(mp3.exists());
		assertEquals(1, list(a).getCount());
		// -1 means no row contains the name any more.
		assertEquals(-1, shadowOf(list(a)).findIndexOfItemContainingText("a.mp3"));
		// Delete all, after that, still reaches the adapter the list shows.
		button(a, R.string.delall);
		yes();
		assertEquals(0, list(a).getCount());
	}

	@Test
	public void sendOffersAChooserForTheFile() throws Exception {
		File mp3 = file("a.mp3", 1);
		AudioListActivity a = open();

		tap(a, "a.mp3", 2);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("audio/mpeg", send.getType());
		// Even a single file goes out as ACTION_SEND_MULTIPLE with a one-item stream list.
		assertEquals(Collections.singletonList(Uri.fromFile(mp3)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameKeepsTheExtension() throws Exception {
		File old = file("old.mp3", 1);
		AudioListActivity a = open();

		tap(a, "old.mp3", 3);
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The field is prefilled with the text before the last dot; "new" is then saved as
		// "new.mp3".
		assertEquals("old", input.getText().toString());
		input.setText("new");
		yes();
		assertFalse(old.exists());
		assertTrue(new File(FileExplorerActivity.getActualSavedDirectory(), "new.mp3").exists());
		assertEquals(0, shadowOf(list(a)).findIndexOfItemContainingText("new.mp3"));
	}

	@Test
	public void renameOfANameWithNoDotShowsTheErrorToast() throws Exception {
		// With no dot there is no extension to split off, so confirming is expected to show the
		// "Error" toast.
		file("memomp3", 1);
		AudioListActivity a = open();

		tap(a, "memomp3", 3);
		yes();
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAllRemovesEveryRecordingAndEmptiesTheList() throws Exception {
		file("a.mp3", 1);
		file("b.mp4", 1);
		File txt = file("notes.txt", 1);
		AudioListActivity a = open();

		button(a, R.string.delall);
		yes();
		assertEquals(0, AudioListActivity.getAudioList().length);
		// Delete all removes only recordings, so the text file survives.
		assertTrue(txt.exists());
		assertEquals(0, list(a).getCount());
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		AudioListActivity a = open();

		button(a, R.string.back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void bannerShowsWhileUnpaidAndHidesWhenPaid() throws Exception {
		ViewGroup ad = (ViewGroup) open().findViewById(R.id.rlAd);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The single child is the ad view added into rlAd.
		assertEquals(1, ad.getChildCount());
		AudioListActivity.removeAds();
		// removeAds applies its change through the main looper, so the hide is only seen after
		// idling.
		idle();
		assertEquals(View.GONE, ad.getVisibility());

		// "2" is a paid state, so a fresh open hides the banner straight away.
		app.getSharedPreferences("prefsfs", 0).edit().putString("updated", "2").commit();
		assertEquals(View.GONE, open().findViewById(R.id.rlAd).getVisibility());
	}

	@Test
	public void ratePromptOnThe51stOpeningLeadsToTheStore() throws Exception {
		// With 49 stored, the next open is the 50th and asks nothing; the one after is the 51st
		// and shows the rating prompt.
		app.getSharedPreferences("prf", 0).edit().putInt("counter", 49).commit();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AudioListActivity a = open();

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.coment), shadowOf(rate).getMessage());
		yes();
		// Confirming the prompt starts a view intent on the store listing.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=code.app.sound"), shadowOf(a).getNextStartedActivity().getData());
	}
}
