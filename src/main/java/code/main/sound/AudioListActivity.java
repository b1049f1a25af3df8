/*
 * Lists the audio and video files in the app's save directory, shows the free space above the
 * list, and lets the user play, delete, send or rename a file, or delete them all. getAudioList
 * rereads the directory on every call. The adapter's count and rows come from it, and each action
 * finds its file by list position, so after a change, notifying the adapter or setting a new one
 * is enough to refresh. onCreate applies the saved theme, builds the list and its dialogs, counts
 * creations toward a rating prompt, and shows or hides a banner ad. The static context and adapter
 * fields are set in onCreate so that static methods such as removeAds can reach the live screen.
 */
package code.main.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class AudioListActivity extends ListActivity{

	/**
	 * Set to true only for the light themes (1, 3 and 5) in onCreate.
	 */
	private boolean actualThemeIsWhite;

	/**
	 * Adapter that keeps no data of its own: both the count and each row are read from
	 * getAudioList at call time, which is why notifyDataSetChanged picks up renamed or deleted
	 * files.
	 */
	public class CheckboxListAdapter extends BaseAdapter implements DialogInterface.OnClickListener {

		private LayoutInflater inflator;

		public CheckboxListAdapter (LayoutInflater inflator) {
			super();
			this.inflator = inflator;
		}

		public int getCount() {
			return getAudioList().length;
		}

		/**
		 * No item object is exposed; getItemId returns the position itself, and click handlers use
		 * that position directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public void onClick(DialogInterface dialog, int which) {

		}

		/**
		 * Builds a row with the file name, its size and its last-modified time, taken from a fresh
		 * directory listing.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final File[] files = getAudioList();
			Date date = new Date(files[position].lastModified());
			View view = inflator.inflate(R.layout.titem, null);
			((TextView) view.findViewById(R.id.tTitulo)).setText(files[position].getName());

			TextView text = view.findViewById(R.id.desc);

			// Uses decimal units: 500,000 bytes gives 500 "KB", and 2,500,000 bytes gives 2500,
			// shown as 2.5 "MB".
			Long total = files[position].length() / 1000;
			if (total < 1000) {
				text.setText(total + " KB");
			} else {
				text.setText((total * 1.0 / 1000) + " MB");
			}

			((TextView) view.findViewById(R.id.textView1)).setText(date.toLocaleString());

			return view;
		}

	}

	/**
	 * Static so the delete dialog callbacks and del can replace or notify the adapter that is
	 * currently shown.
	 */
	private static CheckboxListAdapter adapter;

	/**
	 * Divides by 1024 at most twice and adds commas every three digits. For example, 1,500,000,000
	 * becomes 1464843 KB, then 1430 MB, giving "1,430MB". Values under 1024 get no unit, so 1000
	 * gives "1,000".
	 */
	public static String formatSize(long v) {
		String ret = null;
		if (v >= 1024) {
			ret = "KB";
			v /= 1024;
			if (v >= 1024) {
				ret = "MB";
				v /= 1024;
			}
		}
		StringBuilder res = new StringBuilder(Long.toString(v));
		for (int i = res.length() - 3; i > 0; i -= 3) res.insert(i, ',');
		if (ret != null) res.append(ret);
		return(res.toString());
	}

	/**
	 * Free bytes on the volume holding the save directory, computed as available blocks times
	 * block size.
	 */
	private String getActualPathSize() {
		File path = new File(FileExplorerActivity.getActualSavedDirectory());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return formatSize(availableBlocks * blockSize);
	}

	/**
	 * Holds the last created instance. Dialogs, removeAds and showBannerAd use it as their Context
	 * or Activity.
	 */
	private static Context context;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate and setContentView to take effect. A stored
		// value outside 0–5 keeps the manifest theme.
		SharedPreferences savedTheme = this.getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
		Integer theme = savedTheme.getInt("theme", MainActivity.getDefaultTheme());
		actualThemeIsWhite = false;
		if(theme==0) {
			setTheme(R.style.dark_basic);
		} else if(theme==1) {
			setTheme(R.style.light_basic);
			this.actualThemeIsWhite = true;
		} else if(theme==2) {
			setTheme(R.style.holo_dark);
		} else if(theme == 3) {
			setTheme(R.style.holo_light);
			this.actualThemeIsWhite = true;
		} else if(theme == 4) {
			setTheme(R.style.material_dark);
		} else if(theme == 5) {
			setTheme(R.style.material_light);
			this.actualThemeIsWhite = true;
		}

		super.onCreate(savedInstanceState);

		this.setTitle(getResources().getString(R.string.exp));
		// getActionBar can be absent on old platforms (NoSuchMethodError) or return null, which
		// throws NullPointerException here. Both are ignored, so only the icon is skipped.
		try {
			this.getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		} catch (NoSuchMethodError e) {

		} catch (Exception e) {

		}
		setContentView(R.layout.audiolist);
		// Must come after setContentView and before removeAds, which uses context to look up the
		// ad layout and does nothing while context is null.
		context = this;
		if (ServiceClass.getUpdated(this).equals("1") || ServiceClass.getUpdated(this).equals("2") || ServiceClass.getUpdated(this).equals("3")) {
			removeAds();
		}
		TextView text = this.findViewById(R.id.textView3);
		text.setText(getResources().getString(R.string.espacio) + " " + getActualPathSize());
		adapter = new CheckboxListAdapter(getLayoutInflater());
		getListView().setAdapter(adapter);
		// Each tap opens a chooser whose item indexes 0–3 map to play, delete, send and rename, in
		// the order of the actions array.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				CharSequence[] actions = new CharSequence[] {getResources().getString(R.string.play), getResources().getString(R.string.del), getResources().getString(R.string.send), getResources().getString(R.string.Rename)};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.sel));
				builder.setItems(actions, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The type is chosen by a bare "mp3" suffix, unlike share, which requires
						// ".mp3". Any exception from startActivity, such as no app handling the
						// type, shows the noAudio alert.
						if(which==0) {
							File[] files = getAudioList();
							String path=FileExplorerActivity.getActualSavedDirectory() + files[position].getName();
							try{
								String mimeType = "audio/mpeg";
								if (!path.endsWith("mp3")) {
									mimeType = "video/mp4";
								}
								Intent i = new Intent();
								i.setAction(android.content.Intent.ACTION_VIEW);
								i.setDataAndType(Uri.fromFile(new File(path)), mimeType);
								startActivity(i);
							} catch(Exception e){
								new AlertDialog.Builder(AudioListActivity.context)
							    .setTitle("Alert")
								.setMessage(R.string.noAudio)
							    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							            
							        }
							     })
							     .setIcon(android.R.drawable.ic_dialog_alert)
							     .show();
							}
						} else if (which==1) {
							new AlertDialog.Builder(AudioListActivity.context)
						    .setTitle(getResources().getString(R.string.del))
							.setMessage(getResources().getString(R.string.del))
						    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						        // Deletes and then installs a new adapter, and re-fetches the list
						        // at confirm time so that position maps to the current listing.
						        public void onClick(DialogInterface dialog, int which) {
						            File[] files = getAudioList();
						            String path=FileExplorerActivity.getActualSavedDirectory() + files[position].getName();
						            File f = new File(path);
						            f.delete();
						            adapter = new CheckboxListAdapter(getLayoutInflater());
									((ListActivity) AudioListActivity.context).getListView().setAdapter(adapter);
						             
						        }

						    })
						    .setNegativeButton((android.R.string.no), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {

						        }
						     })
						     .setIcon(android.R.drawable.ic_dialog_alert).show();
						} else if (which==2) {
							File[] files = getAudioList();
				            String path=FileExplorerActivity.getActualSavedDirectory() + files[position].getName();
				            // The empty address, CC, subject and text fields leave only the file
				            // attached.
				            share(context, "", "", "", "", path);
						} else {
							final File[] files = getAudioList();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							final String fileName = files[position].getName();
							
							alertDialogBuilder.setTitle(R.string.Rename);
							
							// prefill with the name without its extension
							final EditText input = new EditText(context);
							// Takes the text before the first dot, so "a.b.mp3" is prefilled as
							// "a".
							input.setText(fileName.split("\\.")[0]);
							alertDialogBuilder.setView(input);

							alertDialogBuilder
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											// rename using the edited name and the original extension
											try {
												// The suffix is the text from the last dot, so
												// "a.b.mp3" renamed to "c" becomes "c.mp3". A name
												// with no dot throws here and shows the Toast.
												File newFile = new File(FileExplorerActivity.getActualSavedDirectory() + input.getText().toString() + fileName.substring(fileName.lastIndexOf(".")));
												files[position].renameTo(newFile);
												// The adapter re-lists the directory, so the new
												// name appears without rebuilding it.
												adapter.notifyDataSetChanged();
											} catch (Exception e) {
												Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
											}
										}
									}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							// create alert dialog
							alertDialogBuilder.show();
						}
					}
				});
				builder.show();
			}
		});

		// Runs on each creation of this screen.
		incrementCounter();

		showBannerAd();
	}

	/**
	 * Removes every listed file, again limited to names ending in "mp3" or "mp4".
	 */
	private static void deleteAllFiles() {
		File[] files = getAudioList();
		for (File f : files) {
			if (f.getName().endsWith("mp3") || f.getName().endsWith("mp4")) {
				f.delete();
			}
		}
	}

	/**
	 * Keeps only plain files whose names end in "mp3" or "mp4", with no dot required. Returns an
	 * empty array when the directory cannot be listed. Callers index the result by list position.
	 */
	public static File[] getAudioList() {
		File[] files = null;
		try { 
			File parentDir = new File(FileExplorerActivity.getActualSavedDirectory());
			// listFiles returns null when the directory can't be read. The loop then throws, and
			// the catch turns that into an empty array.
			File[] allFiles = parentDir.listFiles();
			List<File> audioFiles = new ArrayList<File>();
			for (File file : allFiles) {
			    if (file.isFile() && (file.getName().endsWith("mp3") || file.getName().endsWith("mp4"))) {
			        audioFiles.add(file);
			    }
			}
			files = new File[audioFiles.size()];
			int counter = 0;
			for (File file : audioFiles) {
				files[counter] = file;
				counter++;
 			}
		} catch (Exception e) {
			files = new File[0];
		}
		return files;
	}

	/**
	 * The check uses the value read before incrementing, so the prompt appears on the 51st
	 * creation. Afterward the stored count keeps rising past 50, so the prompt is not shown again
	 * unless the preferences are cleared. commit writes synchronously.
	 */
	private void incrementCounter() {
		SharedPreferences prf = this.getSharedPreferences("prf", Context.MODE_PRIVATE);
		int counter = prf.getInt("counter", 0);
		SharedPreferences.Editor edit = prf.edit();
		edit.putInt("counter", counter+1);
		edit.commit();
		if (counter == 50) {
			showRateDialog();
		}
	}

	/**
	 * Static so other code can hide the banner on this screen. It posts to the UI thread because
	 * findViewById and setVisibility must run there.
	 */
	public static void removeAds() {
		if(context != null) {
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((RelativeLayout) ((Activity) context).findViewById(R.id.rlAd)).setVisibility(View.GONE);
				}
			});
		}
	}

	public static void share(Context context, String email, String cc, String subject, String txt, String filePath) 
	{

	    // A multiple-send intent carrying a single stream URI. Names ending in ".mp3" get the
	    // audio/mpeg type and anything else gets video/mp4.
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    if (filePath.endsWith(".mp3")) {
	    	sharingIntent.setType("audio/mpeg");
	    } else {
	    	sharingIntent.setType("video/mp4");
	    }

	    // EXTRA_EMAIL and EXTRA_CC take string arrays, so each single value is wrapped.
	    sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
	    sharingIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
	    ArrayList<Uri> uris = new ArrayList<Uri>();
	    uris.add(Uri.fromFile(new File(filePath)));

	    // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list of URIs, even for one file.
	    sharingIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
	    context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.snd)));
	}

	/**
	 * Uses the same status check as onCreate: status "1", "2" or "3" hides the ad area, and
	 * anything else adds a smart banner and loads a request into it.
	 */
	private void showBannerAd() {
		String updated = ServiceClass.getUpdated(context);
		Boolean hide = updated.equals("1") || updated.equals("2") || updated.equals("3");
		RelativeLayout ad = (RelativeLayout) this.findViewById(R.id.rlAd);
		if (!hide) {
			String keyBanner = "ca-app-pub-0000000000000000/0000000000";
			// Constants.SHOW_TEST_ADS swaps in a test unit ID.
			if (Constants.SHOW_TEST_ADS){
				keyBanner = "ca-app-pub-3940256099942544/6300978111";
			}
			AdView adView = new AdView(this);
			adView.setAdUnitId(keyBanner);
			adView.setAdSize(AdSize.SMART_BANNER);
			ad.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			ad.setVisibility(View.VISIBLE);
		} else {
			ad.setVisibility(View.GONE);
		}
	}

	/**
	 * Yes opens the app's store page through ACTION_VIEW, and No only dismisses the dialog.
	 */
	private void showRateDialog() {
		AlertDialog d = new AlertDialog.Builder(AudioListActivity.this).create();
		d.setTitle("");
		d.setMessage(this.getResources().getString(R.string.coment));
		d.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=code.app.sound"));
				startActivity(browserIntent);
			}
		});
		d.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				
			}
		});
		d.show();
	}

	/**
	 * View callback that behaves like the system Back button.
	 */
	public void back(View v) {
		this.onBackPressed();
	}
	
	/**
	 * Método que borra todos los archivos.
	 */
	public void del(View v)
	{
		// Deletion runs only after the user confirms. Afterward the static adapter is notified,
		// and its count re-reads the now emptied directory.
		new AlertDialog.Builder(this).setTitle(R.string.del).setMessage(R.string.dellall)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleteAllFiles();
				adapter.notifyDataSetChanged();
			}
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
        })
        .setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
