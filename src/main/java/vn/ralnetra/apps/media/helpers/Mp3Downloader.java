/*
 * Downloads one audio URL in the background into a folder on external storage, showing a
 * horizontal percentage dialog while it runs and a notification or toast when it ends. setSongInfo
 * must be called before execute, because the target file name is built from the song id and title.
 * A file that already exists is never overwritten. A failed transfer deletes its partial file, so
 * onPostExecute can treat the file's presence as success.
 */
package vn.ralnetra.apps.media.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.objects.SongInfo;

/**
 * Mp3 Download AsyncTask
 */
public class Mp3Downloader extends AsyncTask<String, Integer, String> {
	private File mp3Dir;
	
	private SongInfo songInfo;
	private File audioFile;
	private ProgressDialog mProgressDialog;
	private Context context;

	/**
	 * Constructor of this class
	 * @param context
	 */
	public Mp3Downloader(Context context) {

		this.context = context;
		// This default folder is created right away and is replaced if setMp3Dir is called later.
		mp3Dir = new File(Environment.getExternalStorageDirectory(), "FROG_MEDIA");
		if (!mp3Dir.exists()) {
			mp3Dir.mkdirs();
		}
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage(getContext().getString(R.string.dialog_download_message));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setProgress(0);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		// Closing the dialog by any route, including the dismiss in onPostExecute, calls
		// onCancelled, which only runs the base implementation.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Mp3Downloader.this.onCancelled();
			}
		});
	}

	/**
	 * Set mp3 Dir location to save downloaded audio file
	 * @param mp3Dir
	 * @return
	 */
	public Mp3Downloader setMp3Dir(File mp3Dir) {
		this.mp3Dir = mp3Dir;
		return this;
	}

	/**
	 * Set Song Information 
	 * @param songInfo
	 * @return
	 */
	public Mp3Downloader setSongInfo(SongInfo songInfo) {
		this.songInfo = songInfo;
		return this;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setProgress(values[0]);
		
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... aurl) {
		InputStream input = null;
		OutputStream output = null;
		try {

			URL url;
			// Links under this prefix are resolved through AppHelper.getRealLink before
			// downloading.
			if(aurl[0].startsWith("http://api.mp3.zing.vn/api/mobile")){
				url = new URL(AppHelper.getRealLink(aurl[0]));
			}else{
			 url = new URL(aurl[0]);
			}
			URLConnection conection = url.openConnection();
			conection.connect();
			// This is -1 when the server sends no length, and then no progress is published.
			int lenghtOfFile = conection.getContentLength();
			String path = url.toString();
			String extension = path.substring(path.lastIndexOf('.'),
					path.length());
			input = new BufferedInputStream(url.openStream());
			File targetFile = new File(this.mp3Dir, songInfo.getSongId() + "_"
					+ songInfo.getTitle() + extension);
			// Canonical paths are compared so that a title containing "../" cannot put the file
			// outside mp3Dir.
			if (!isInsideDir(this.mp3Dir, targetFile)) {
				throw new IOException("Invalid file name: " + targetFile.getName());
			}
			audioFile = targetFile;
			if (audioFile.exists()) {
				// The return happens before the output stream is opened, so the existing file is
				// neither truncated nor deleted.
				return "Exists";
			}
			output = new FileOutputStream(audioFile);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress, when the length is known....
				if (lenghtOfFile > 0) {
					// total is a long, so total * 100 does not overflow before the division. For
					// example, 2 048 of 4 096 bytes publishes 50.
					publishProgress((int) (total * 100 / lenghtOfFile));
				}
				output.write(data, 0, count);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed, so that it is neither reported as downloaded nor
			// taken for an existing song later.
			if (audioFile != null) {
				audioFile.delete();
			}
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (Exception ex) {
				}
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (Exception ex) {
				}
			}
		}
		// An empty result means success or failure; onPostExecute tells them apart by whether the
		// file still exists.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {

		// The guard avoids dismissing a dialog that is not showing.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();

				// A file that was already there gets a toast. Otherwise a notification is shown
				// whenever the target file exists, which a failed download removed.
				if ("Exists".equals(result)) {
					Toast.makeText(context, context.getResources().getString(R.string.song_exist), Toast.LENGTH_SHORT).show();
				} else if(audioFile != null && audioFile.exists()){
	  				AppHelper.notify(getContext(), songInfo, audioFile);
				}

	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/sdcard/FROG_MEDIA2/x" from passing as
		// inside "/sdcard/FROG_MEDIA".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
