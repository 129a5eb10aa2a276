/*
 * Lists local songs by title and artist, each row with a delete button and a tap that plays the
 * song's file. Deleting asks for confirmation, deletes the file first and removes the adapter
 * entry only on success, and closes the hosting Activity once the list is empty. Rows read their
 * items from the list given to the constructor, which is also passed to the base adapter.
 */
package vn.ralnetra.apps.media.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.ViewHolder;
import vn.ralnetra.apps.media.objects.SongObject;

public class PlaylistAdapter extends BaseItemAdapter {

	/**
	 * This is the same list object the base adapter was given, and getView reads items from it by
	 * position.
	 */
	private ArrayList<SongObject> listSongs;
	
	public PlaylistAdapter(Context context, ArrayList<SongObject> listSongs) {
		super(context, R.layout.song_item, listSongs);
		this.listSongs = listSongs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.song_item, parent, false);
		}

		TextView mTitle = (TextView) ViewHolder.getView(convertView,
				R.id.song_title);
		TextView mArtist = (TextView) ViewHolder.getView(convertView,
				R.id.song_artist);
		ImageButton mActionButton = (ImageButton) ViewHolder.getView(convertView,
				R.id.delete_song_btn);
		
		// A null entry gets the base adapter's row instead, and none of the listeners below are
		// attached to it.
		final SongObject songObject = listSongs.get(position);
		if (songObject == null) {
			convertView = super.getView(position, convertView, parent);
		} else {
			mTitle.setText(songObject.getTitle());
			mArtist.setText(songObject.getArtist());
			mActionButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onDeleteSong(songObject);
				}
			});

			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// An empty or null data path cannot be played, so the tap only shows the error
					// toast.
					if (!TextUtils.isEmpty(songObject.getDataPath())){
						AppHelper.playAudioFile(getContext(), new File(songObject.getDataPath()));
					} else{
						Toast.makeText(getContext(),
								getContext().getResources().getString(R.string.delete_file_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Asks for confirmation before deleting the song's file. The adapter entry is removed only
	 * after the file is deleted.
	 */
	private void onDeleteSong(final SongObject songObject) {
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getContext());
		alertDlgBuilder.setMessage(getContext().getString(R.string.delete_file_confirm));
		alertDlgBuilder.setCancelable(true);
		alertDlgBuilder.setNegativeButton(getContext().getString(R.string.ok_button), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The file is checked again at confirm time, so a file that has gone since the
				// list was built leaves its entry in place and shows the error toast.
				File file = new File(songObject.getDataPath());
				if (file.exists()) {
					try {
						// A file that can not be deleted stays listed, with the error toast below.
						if (!file.delete()) {
							throw new IOException("Can not delete " + file);
						}
						remove(songObject);
							
						Toast.makeText(
								getContext(),
								getContext().getString(R.string.delete_file_success, file.toString()),
								Toast.LENGTH_SHORT).show();
						
						// Deleting the last song finishes the screen, and the cast needs the
						// adapter to have been built with an Activity context.
						if (getCount() == 0) {
							((Activity) getContext()).finish();
						}
					} catch (Exception e) {
						// The IOException from a failed delete lands here along with any other
						// exception in the block, and the user sees the generic message.
						e.printStackTrace();
						
						Toast.makeText(getContext(),
								getContext().getString(R.string.can_not_do_this),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							getContext(),
							getContext().getString(R.string.delete_file_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDlgBuilder.create().show();
	}
}
