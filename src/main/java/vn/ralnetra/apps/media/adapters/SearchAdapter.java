/*
 * Shows search results as rows with title, artist, play count and duration, each row with a button
 * that downloads the song. A download goes through an audio quality dialog, then a background
 * thread that resolves the chosen link and names the file, then one shared Mp3DownloaderV2, and
 * results reach the UI through a Handler. Row taps go to an optional OnSongClicked listener.
 */
package vn.ralnetra.apps.media.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.GA;
import vn.ralnetra.apps.media.helpers.Mp3DownloaderV2;
import vn.ralnetra.apps.media.helpers.ViewHolder;
import vn.ralnetra.apps.media.objects.SongInfo;
import vn.ralnetra.apps.media.views.AudioQualityDlgBuilder;

public class SearchAdapter extends BaseItemAdapter<SongInfo> {

	/**
	 * Created on the constructing thread's Looper, so the adapter must be built on the UI thread
	 * for the posted toasts and notifications to run there.
	 */
	private Handler handler = new Handler();
	private Mp3DownloaderV2 mp3Downloader;
	private OnSongClicked listener;

	public SearchAdapter(Context context, List<SongInfo> mObjects) {
		super(context, R.layout.layout_search_result_item, mObjects);

		// The downloader uses the application context, writes into the app's location path, and is
		// registered once here for the adapter's lifetime.
		mp3Downloader = new Mp3DownloaderV2(getContext()
				.getApplicationContext());
		mp3Downloader.setOutputDir(new File(AppHelper
				.getLocationPath(getContext())));
		mp3Downloader.registerDownloader();
	}

	public void setSongListener(OnSongClicked onSongClicked) {
		listener = onSongClicked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getResource(), parent, false);
		}

		final SongInfo songInfo = getItem(position);
		TextView songTitle = (TextView) ViewHolder.getView(convertView,
				R.id.song_title);
		TextView songArtist = (TextView) ViewHolder.getView(convertView,
				R.id.song_artist);
		TextView songDuration = (TextView) ViewHolder.getView(convertView,
				R.id.song_duration);
		TextView songTotalPlay = (TextView) ViewHolder.getView(convertView,
				R.id.song_plays);

		ImageButton mActionButton = (ImageButton) ViewHolder.getView(convertView,
				R.id.delete_button);
		mActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Ask for the audio quality, then download
				doDownloadMp3(songInfo);
			}
		});

		songTitle.setText(songInfo.getTitle());
		// An empty or null artist shows the unknown string instead.
		songArtist
				.setText(TextUtils.isEmpty(songInfo.getArtist()) ? getContext()
						.getResources().getString(R.string.unknown) : songInfo
						.getArtist());
		songTotalPlay.setText(NumberFormat.getNumberInstance().format(
				songInfo.getTotalPlay()));
		// Duration is in seconds, e.g. 185 gives 3:05.
		songDuration.setText(String.format("%d:%02d", songInfo.getDuration() / 60,
				songInfo.getDuration() % 60));

		// The row listener is attached only when a listener is already set, so setSongListener
		// must be called before the rows are bound.
		if (listener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onSongItemClicked(songInfo);
				}
			});
		}

		return convertView;
	}

	private void doDownloadMp3(final SongInfo songInfo) {
		AudioQualityDlgBuilder downloadDlg = new AudioQualityDlgBuilder(
				getContext(), new AudioQualityDlgBuilder.OnSelectListener() {

					@Override
					public void onSelect(final String mp3Link) {
						// The shared downloader holds a single listener, set as a download starts,
						// so a finished download notifies with the song that was downloaded.
						mp3Downloader.setListener(new Mp3DownloaderV2.OnDownloadListener() {

							@Override
							public void onFileDownloaded(final String filePath) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										mp3Downloader.removeCallback();
										AppHelper.notify(getContext(), songInfo, new File(
												filePath));
										Toast.makeText(
												getContext(),
												getContext().getString(
														R.string.download_success_text,
														filePath), Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						new Thread() {

							public void run() {
								// The link is resolved on this worker thread, off the UI thread. A
								// resolved link ending in .mp3 names the file title_artist.mp3 and
								// any other link gives .flac, e.g. Song and Singer give
								// Song_Singer.flac.
								String linkDownLoad = AppHelper
										.getRealLink(mp3Link);
								String fileDownload = songInfo.getTitle()
										+ "_"
										+ songInfo.getArtist()
										+ (linkDownLoad.endsWith(".mp3") ? ".mp3"
												: ".flac");
								// Toasts must be shown from the UI thread, so the progress message
								// is posted to the handler.
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												getContext(),
												getContext()
														.getString(
																R.string.downloading_text,
																songInfo.getTitle()
																		+ "_"
																		+ songInfo.getArtist()),
												Toast.LENGTH_SHORT).show();
									}
								});
								mp3Downloader.downloadMp3(linkDownLoad,
										fileDownload);

								// The cast requires the adapter's context to be an Activity.
								GA.getInstance(getContext()).sendGAEvent(
										(Activity) getContext(),
										"BTN_DOWNLOAD_MP3", mp3Link);
							}
						}.start();
					}
				});

		downloadDlg.setLinkDownload(songInfo.getLinkDownload());
		downloadDlg.build();
		downloadDlg.show();
	}

	/**
	 * Receives the SongInfo of a tapped row once it is registered through setSongListener.
	 */
	public interface OnSongClicked {
		void onSongItemClicked(SongInfo songInfo);
	}
}
