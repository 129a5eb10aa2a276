/*
 * Shows recommended albums as rows with a cover image, title and description. Tapping a row opens
 * SearchResultActivity for that album and passes ga an event built from the album's fields.
 */
package vn.ralnetra.apps.media.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.SearchResultActivity;
import vn.ralnetra.apps.media.helpers.GA;
import vn.ralnetra.apps.media.helpers.ImageLoader;
import vn.ralnetra.apps.media.helpers.ViewHolder;
import vn.ralnetra.apps.media.objects.Album;

public class RecommendedAlbumAdapter extends BaseItemAdapter<Album> {

	private GA ga;

	public RecommendedAlbumAdapter(Context context, List<Album> objects) {
		super(context, R.layout.layout_recommended_album_item, objects);
		// Fetched once per adapter and reused for every row tap.
		ga = GA.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getResource(),
					parent, false);
		}

		ImageView albumCover = (ImageView) ViewHolder.getView(convertView,
				R.id.album_cover);

		TextView albumTitle = (TextView) ViewHolder.getView(convertView,
				R.id.album_title);
		TextView albumDesc = (TextView) ViewHolder.getView(convertView,
				R.id.album_desc);
		
		final Album album = getItem(position);
		
		ImageLoader.displayImage(album.getAlbumCover(), albumCover);
		
		albumTitle.setText(album.getAlbumTitle());
		albumDesc.setText(album.getAlbumDescription());
		
		// Set on each bind, so a recycled row opens the album it now shows; the cast to Activity
		// below needs the adapter's context to be an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				doViewAlbum(album.getAlbumTitle(),
						album.getAlbumService());

				// The event label joins id, title and service with hyphens, e.g. 7, Hits and svc
				// give 7-Hits-svc.
				ga.sendGAEvent((Activity)getContext(),
						"LISTEN_ALBUM",
						album.getAlbumId()
								+ "-" + album.getAlbumTitle() + "-"
								+ album.getAlbumService());
			}
		});
		return convertView;
	}

	/**
	 * The intent carries the title and service as extras named title and service. It is started
	 * from the adapter's own context, not the application context used to build it.
	 */
	private void doViewAlbum(String title, String service) {
		Intent intent = new Intent(getContext().getApplicationContext(), SearchResultActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("service", service);

		getContext().startActivity(intent);

	}
}
