/*
 * Shows the songs returned by SongDataResolver.getAllSong in a list, animated by wrapping
 * PlaylistAdapter in a swing-left-in adapter. The list is built once, on the path onCreate to
 * initView to updateListView; onResume only calls super, so songs added while this screen is open
 * appear only after it is recreated.
 */
package vn.ralnetra.apps.media;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;

import java.util.ArrayList;

import vn.ralnetra.apps.media.adapters.PlaylistAdapter;
import vn.ralnetra.apps.media.helpers.SongDataResolver;
import vn.ralnetra.apps.media.objects.SongObject;

public class PlaylistActivity extends BaseActivity {
	private TextView mTextResult;
	private ListView mListView;
	private ImageButton mBtnBack;

	private PlaylistAdapter adapter;
	private SwingLeftInAnimationAdapter animationAdapter;

	private SharedPreferences preferences = null;

	private SongDataResolver songDataResolver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_new_list_songs);
		
		mListView = (ListView) findViewById(R.id.list_songs);
		mTextResult = (TextView) findViewById(R.id.text_result);
		
		mBtnBack = (ImageButton)findViewById(R.id.back_button);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		songDataResolver = new SongDataResolver(this);
		
		updateListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void updateListView() {
		ArrayList<SongObject> data = songDataResolver.getAllSong();

		// A null result and an empty result both hide the list and return early, leaving the
		// text_result view shown.
		if (data == null || data.isEmpty()) {
			mListView.setVisibility(View.GONE);
			return;
		}

		// With songs present the result text is hidden, and the list keeps its default visibility.
		mTextResult.setVisibility(View.GONE);

		adapter = new PlaylistAdapter(PlaylistActivity.this, data);
		animationAdapter = new SwingLeftInAnimationAdapter(adapter);
		// setAbsListView links the animation wrapper to mListView before the wrapper becomes the
		// list's adapter.
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		mListView.invalidateViews();
	}
}
