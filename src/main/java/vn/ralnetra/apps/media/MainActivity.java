/*
 * Home screen of the app: it builds the main layout, wires each button to its destination
 * (downloaded songs, recommended albums, settings, gift page, sharing, info dialog) and runs
 * keyword or voice searches. A search goes through doSearch, which encodes the query, shows the
 * blocking progress dialog and sends an asynchronous GET carrying the query and an API token. The
 * response handler parses the JSON and either opens SearchResultActivity with the next-page URL or
 * shows a not-found toast, dismissing the dialog on both success and failure. Voice input returns
 * through onActivityResult, which writes the first recognized phrase into the search box and
 * reuses doSearch. Back press uses a two-press pattern that shows the rating dialog on the first
 * press.
 */
package vn.ralnetra.apps.media;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;

import vn.ralnetra.apps.media.adapters.SearchAutoCompleteAdapter;
import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.FontManager;
import vn.ralnetra.apps.media.helpers.GA;
import vn.ralnetra.apps.media.helpers.RequestHelper;
import vn.ralnetra.apps.media.objects.BaseResponse;
import vn.ralnetra.apps.media.objects.ServiceResponse;
import vn.ralnetra.apps.media.views.InfoDialogBuilder;
import vn.ralnetra.apps.media.views.RatingDialog;
import vn.ralnetra.stuff.Frog;

public class MainActivity extends BaseActivity implements RatingDialog.OnClick 
{
	/**
	 * Request code that lets onActivityResult tell a speech-recognition result apart from the
	 * settings screen, which is started with code 100.
	 */
	private static final int VOICE_SEARCH_REQUEST_CODE = 2233;

	/**
	 * Support
	 */
	private SharedPreferences preferences;
    private RatingDialog mRatingDialog;
	/**
	 * Set by the first back press and cleared by a delayed task 2000 ms later; while it is true,
	 * the next back press really leaves the activity.
	 */
	private boolean backPressedToExitOnce = false;
	/**
	 * Non-cancelable progress dialog kept up for the whole search request; both network callbacks
	 * dismiss it.
	 */
	private ProgressDialog mAwaitingDialog;
	
	/**UI**/
	private ImageButton mShareButton, mInfoButton;
	private Button mWhatListen, mListDownloaded, mBoxGift, mBoxSetting;
	private ImageButton mTextSearchButton, mVoiceSearchButton;
	private AutoCompleteTextView mSearchText;
	
	private GA ga;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		initUI();
		
		ga = GA.getInstance(this);
		ga.sendGAScreenView(this, "APP_MAIN_ACTIVITY");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

	}
	
	@Override
	public void onBackPressed() 
	{
		// Example: a press at 0 s shows the rating dialog and the toast; a second press at 1.5 s
		// exits, while a press at 2.5 s finds the flag already cleared and shows the dialog again.
		if(backPressedToExitOnce)
		{
			super.onBackPressed();
		}
		else 
		{
			doShowRatingDialog();
			
			backPressedToExitOnce = true;
			
			Toast.makeText(this, getString(R.string.back_press), Toast.LENGTH_SHORT).show();
			
			// The Handler is created on the UI thread, so the reset runs on that same thread as
			// onBackPressed and needs no synchronization.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() 
				{
					backPressedToExitOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onRatedNowClicked() 
	{
		AppHelper.openMarket(this, getPackageName());
	}

	@Override
	public void onRateLaterClicked() 
	{
		// Reached from the rating dialog shown on the first back press when the user defers
		// rating, so the activity is closed.
		finish();
		super.onBackPressed();
	}

	private void initUI() 
	{
		setContentView(R.layout.activity_new_main);
		
		TextView titleText = (TextView)findViewById(R.id.title_bar_text);
		titleText.setTypeface(FontManager.getTypeface(this, "Santana", Typeface.NORMAL));
		titleText.setText("Sample MP3 Downloader");
		
		mListDownloaded = (Button)findViewById(R.id.btn_list_downloaded);
		mListDownloaded.setOnClickListener( new View.OnClickListener() { public void onClick(View v) {
			openDownloadedSongsActivity();
		}});

		mBoxGift = (Button) findViewById(R.id.btn_gift_box);
		mBoxGift.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			openGiftDialog();
		}});
		
		mBoxSetting = (Button) findViewById(R.id.btn_box_setting);
		mBoxSetting.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			openSettingActivity();
		}});
		
		mWhatListen = (Button) findViewById(R.id.btn_what_music_listen);
		mWhatListen.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			loadRecommendedAlbums();
		}});
		
		// Built once here and reused for every search, so its message is always the searching
		// text.
		mAwaitingDialog = new ProgressDialog(this);
        mAwaitingDialog.setCancelable(false);
        mAwaitingDialog.setMessage(getString(R.string.searching_inprogress));
		
		mShareButton = (ImageButton)findViewById(R.id.share_button);
		mShareButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			doShareMyApp();
		}});
		mInfoButton = (ImageButton)findViewById(R.id.info_button);
		mInfoButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			doShowInfoDialog();
		}});
		
		mSearchText = (AutoCompleteTextView)findViewById(R.id.edt_search_keyword);
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean processed = false;
				// Only the keyboard's search action is handled and consumed by returning true;
				// other actions return false so the text view applies its default behavior.
				if(EditorInfo.IME_ACTION_SEARCH == actionId ) {
					if(TextUtils.isEmpty(mSearchText.getText().toString())){
						Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.text_empty), Toast.LENGTH_SHORT).show();
					}
					else{
						doSearch( mSearchText.getText().toString() );
					}
					processed = true;
				}
				return processed;
			}
		});
		
		SearchAutoCompleteAdapter searchAutoCompleteAdapter = new SearchAutoCompleteAdapter(this);
		// Attaches the suggestion adapter to the search box before any text is typed.
		mSearchText.setAdapter(searchAutoCompleteAdapter);
		searchAutoCompleteAdapter.notifyDataSetChanged();
		
		mTextSearchButton = (ImageButton)findViewById(R.id.text_search_button);
		mTextSearchButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			doSearch( mSearchText.getText().toString() );

			// The event is sent even when the text is empty and doSearch only showed the
			// empty-text toast.
			ga.sendGAEvent(MainActivity.this, "BTN_SEARCH", mSearchText.getText().toString());
		}});
		
		mVoiceSearchButton = (ImageButton)findViewById(R.id.voice_search_button);
		mVoiceSearchButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			doVoiceSearch();
		}});
		
		mVoiceSearchButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				doVoiceSearch();
				return false;
			}
		});

	}
	
	private void openSettingActivity() 
	{
		Intent i = new Intent(this, SettingPreferenceActivity.class);
		// Request code 100 is not handled in onActivityResult, so returning from settings triggers
		// nothing here.
		startActivityForResult(i, 100);

		ga.sendGAScreenView(this, "APP_SETTINGS_ACTIVITY");
	}

	private void openGiftDialog()
	{
		AppHelper.openURL(this, "http://app.example:81/gift_redirect.html");		
	}
	
	private void openDownloadedSongsActivity() {
		Intent intent = new Intent(this, PlaylistActivity.class);
		startActivity(intent);

		ga.sendGAScreenView(this, "APP_DOWNLOADED_SONGS_ACTIVITY");
	}

	private void doShareMyApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
		startActivity(share);

		// The event label joins the results of the device ID and Android ID lookups with a hyphen,
		// each lookup given an empty string as its second argument.
		ga.sendGAEvent(this,
					   "BTN_SHARE",
					   "devices: " + AppHelper.getDeviceID(this, "") + "-" + AppHelper.getAndroidID(this, ""));
	}

    private void doShowRatingDialog()
    {
        // A new dialog is created on every first back press, replacing the previous reference, and
        // this activity receives its rate-now and rate-later clicks.
        mRatingDialog = new RatingDialog(this);
		mRatingDialog.setOnClickListener(this);
        mRatingDialog.show();
    }

	private void doShowInfoDialog() {
		InfoDialogBuilder dialogBuilder = new InfoDialogBuilder(this);
		dialogBuilder.build();
		dialogBuilder.show();
	}
	
	private void loadRecommendedAlbums() {
		Intent intent = new Intent(this, RecommendAlbumActivity.class);
		// RecommendAlbumActivity reads these two extras: the title for its bar and the service URL
		// it fetches.
		intent.putExtra("title", "Hotest Albums");
		intent.putExtra("service", "http://api.app.example/media/recommend?type=album");
		
		startActivity(intent);
		
		ga.sendGAScreenView(this, "APP_RECOMMEND_ALBUMS_ACTIVITY");
	}
	
	private void doSearch(String query) {
		if( TextUtils.isEmpty(query) ){
			Toast.makeText(MainActivity.this, getResources().getString(R.string.text_empty), Toast.LENGTH_SHORT).show();
		}else{
			// Fallback used only if encoding throws; UTF-8 is a standard charset, so the encoded
			// query normally replaces it, e.g. "my song" becomes "my+song".
			String searchText = "love+of+my+life";
			try {
				searchText = URLEncoder.encode(query, "UTF-8");
			} catch (Exception e) {
			}
			
			mAwaitingDialog.show();
			
			// The request is asynchronous: this method returns right after sending it, and the
			// callbacks below run when the response arrives.
			RequestHelper.doGet("http://api.app.example/media/search",
						        new RequestParams()
							        .add("query", searchText)
							        .add("api_token", Frog.getApiToken(this)),
							        new AsyncHttpResponseHandler() {
						        	
							        	@Override
							        	public void onSuccess(String content) {
							        		ServiceResponse serviceMessage = ServiceResponse.from(content);
						        			BaseResponse.SearchResponse response = new Gson().fromJson(serviceMessage.getDataString(), BaseResponse.SearchResponse.class);
						        			
						        			// A response with an empty song list shows the
						        			// not-found toast instead of opening the results
						        			// screen.
						        			if(!response.getSongs().isEmpty()){
						        				doSendSearchResultActivity(response);
						        			}else{
						        				Toast.makeText(MainActivity.this, getString(R.string.result_not_found), Toast.LENGTH_SHORT).show();
							        }
							        
							        // Dismissed only after the outcome is handled, so the dialog
							        // also covers the parsing and the launch of the results
							        // screen.
							        if (mAwaitingDialog.isShowing()) {
										mAwaitingDialog.dismiss();
									}
							        	}
							        
							        	@Override
							        	public void onFailure(int statusCode, String content) {
							        			Toast.makeText(MainActivity.this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
							        
							        	if (mAwaitingDialog.isShowing()) {
											mAwaitingDialog.dismiss();
										}
							        	}
							        });
		}
	}
	
	private void doSendSearchResultActivity(BaseResponse.SearchResponse response) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Rewrites page=1 to page=0 in the next-page URL, e.g. "...&page=1" becomes "...&page=0",
		// and hands it over as the service URL; String.replace changes every occurrence, not just
		// the first.
		intent.putExtra("service", response.getNextPage().replace("page=1", "page=0"));
		
		startActivity(intent);
	}
	
	public void doVoiceSearch() {
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN");
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		// Only one hypothesis is requested, which is why onActivityResult reads just index 0.
		i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		try {
			// If no installed app handles speech recognition, starting the intent throws and the
			// catch shows a toast instead of crashing.
			startActivityForResult(i, VOICE_SEARCH_REQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "Error initializing speech to text engine.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed recognitions, i.e. any result code other than RESULT_OK, are
		// ignored.
		if(resultCode == RESULT_OK)
		{
			if (requestCode == VOICE_SEARCH_REQUEST_CODE) {
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				
				if(!thingsYouSaid.isEmpty()){
					// The phrase is written to the box first so doSearch and the event below both
					// read the same visible text.
					mSearchText.setText( thingsYouSaid.get(0) );
					doSearch( mSearchText.getText().toString() );

					ga.sendGAEvent(this, "VOICE_SEARCH", mSearchText.getText().toString());
				}
			}
		}
	}

}
