/*
 * Displays albums fetched from a service URL passed in the launching intent, with the screen title
 * taken from the intent's "title" extra. initUI first attaches an empty RecommendedAlbumAdapter
 * wrapped in a swing-left-in animation, then loadAlbums issues an asynchronous GET. On success the
 * payload is unwrapped through ServiceResponse, parsed with Gson and appended to the adapter. The
 * list therefore starts empty and fills when the response arrives; a failed or empty response
 * leaves it empty.
 */
package vn.ralnetra.apps.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import vn.ralnetra.apps.media.adapters.RecommendedAlbumAdapter;
import vn.ralnetra.apps.media.helpers.RequestHelper;
import vn.ralnetra.apps.media.objects.BaseResponse;
import vn.ralnetra.apps.media.objects.ServiceResponse;

public class RecommendAlbumActivity extends BaseActivity {
	/**
	 * UI
	 */
	private TextView mTitleBarText;
	private ImageButton mBackButton;
	private ListView mListView;
	private SwingLeftInAnimationAdapter animationAdapter;
	private RecommendedAlbumAdapter mAdapter;
	
	/**
	 * Preferences
	 */
    private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Get internal shared preferences. MODE_PRIVATE
        mPref = getSharedPreferences("recommend_activity_configs", Context.MODE_PRIVATE); 
		
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_recommend_album);
		
		mTitleBarText = (TextView)findViewById(R.id.title_bar_text);
		// getExtras() must be non-null, so the activity has to be started with extras; a missing
		// or empty title falls back to the your_albums string.
		String defTitle = getIntent().getExtras().getString("title");
		mTitleBarText.setText( TextUtils.isEmpty(defTitle) ? getString(R.string.your_albums) : defTitle );
		
		mBackButton = (ImageButton)findViewById(R.id.back_button);
        mBackButton.setOnClickListener( new View.OnClickListener() { public void onClick(View v) {
            finish();
        }});
        
        mListView = (ListView)findViewById(R.id.list);
        // Starts with an empty list so the view is attached and animated before any network data
        // arrives.
        mAdapter = new RecommendedAlbumAdapter(RecommendAlbumActivity.this, new ArrayList<>());
		animationAdapter = new SwingLeftInAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		
		loadAlbums();
	
	}
	
	private void loadAlbums() {
		String service = getIntent().getStringExtra("service");
		// Without a service URL no request is made and the list stays empty.
		if(!TextUtils.isEmpty(service)){
			
        	// The URL already carries its query string, so no extra request parameters are passed.
        	RequestHelper.doGet(service, null, 
        	new AsyncHttpResponseHandler() {
		        
		        @Override
		        public void onSuccess(String content) {

		        	ServiceResponse message = ServiceResponse.from(content);
		        	BaseResponse.RecommendedAlbumResponse response = new Gson().fromJson(message.getDataString(), BaseResponse.RecommendedAlbumResponse.class);
		        	// A null parse result and an empty album list both skip the update.
		        	if(response!=null && !response.getRecommendAlbums().isEmpty()){
		        		mAdapter.addAll(response.getRecommendAlbums());
		        	}
		        }
		        
		        @Override
		        public void onFailure(int statusCode, String content) {
		        	// Failures only print the response body; the list simply stays empty.
		        	System.out.println(content);
		        }
        	});
		}
	}
}
