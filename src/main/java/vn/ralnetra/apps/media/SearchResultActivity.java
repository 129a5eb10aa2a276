/*
 * Shows a paged list of songs fetched from a service URL given in the launching Intent, plays a
 * clicked song as a looping stream with a spinning disc and a seek bar, and downloads a chosen
 * quality of that song. loadSongs fetches the first page and onScroll calls loadSongNext near the
 * end of the list; each response replaces service with the next page URL, and isLoading keeps
 * scrolling from starting a request while one is pending. playSong builds a new MediaPlayer on a
 * worker thread under mPlayerLock, and onPrepared starts it and begins the 100 ms seek bar updates
 * of mUpdateTimeTask on mHandler. mySongInfo holds the last clicked song, which the download
 * dialog copies into downloadSongInfo before a background download. Lifecycle callbacks register
 * the downloader while resumed and let cleanUp release playback, and a phone state listener pauses
 * a playing stream on call state changes.
 */
package vn.ralnetra.apps.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;

import vn.ralnetra.apps.media.adapters.SearchAdapter;
import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.GA;
import vn.ralnetra.apps.media.helpers.Mp3DownloaderV2;
import vn.ralnetra.apps.media.helpers.RequestHelper;
import vn.ralnetra.apps.media.objects.BaseResponse;
import vn.ralnetra.apps.media.objects.ServiceResponse;
import vn.ralnetra.apps.media.objects.SongInfo;
import vn.ralnetra.apps.media.views.AudioQualityDlgBuilder;
import vn.ralnetra.apps.media.views.LoadingView;
import vn.ralnetra.stuff.Frog;

public class SearchResultActivity extends BaseActivity implements SearchAdapter.OnSongClicked, AbsListView.OnScrollListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        SeekBar.OnSeekBarChangeListener {

    private ImageView mDisc;
    private ImageButton mBackButton;

    private TextView mTitleBarText;

    private ImageButton mPlayButton;
    private ImageButton mDownloadButton;
    private SeekBar mSeekBar;
    /**
     * Volatile because playSong assigns it on a worker thread while UI callbacks read it. It stays
     * null until a song with a "128" link is being prepared, and it is set back to null after a
     * release.
     */
    private volatile MediaPlayer mMediaPlayer = null;
    /** Held while a clicked song replaces the player, so two quick clicks take turns. */
    private final Object mPlayerLock = new Object();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    private Mp3DownloaderV2 mp3Downloader;

    private View mLoadingSong;
    private TextView mTitleSong;
    private TextView mArtistSong;

    private ListView mListView;
    private SearchAdapter mSearchAdapter;
    private LoadingView mLoadingView;
    private SwingLeftInAnimationAdapter animationAdapter;

    /**
     * URL of the next page to request. An empty value stops onScroll from paging further.
     */
    private String service;
    /**
     * True only while a touch scroll or fling is in progress, so onScroll calls caused by layout
     * changes load nothing.
     */
    private boolean mUserScrolled = false;
    private GA ga;
    private boolean isLoading = false;
    /**
     * The first visible index seen on the last user scroll, compared with the new one to tell that
     * the list moved down.
     */
    private int lastVisibleItem = 0;
    /**
     * Set as soon as a song is clicked, even if that song has no playable link or its player fails
     * to set up.
     */
    private SongInfo mySongInfo = null;
    /** The song whose download was chosen last. */
    private SongInfo downloadSongInfo = null;

    private ObjectAnimator mAnimatorDisc;
    private PhoneStateListener phoneStateListener;

    /**
     * Play time of the disc animation saved on pause, so that playback resumes at the same angle.
     */
    private long currentPositonDisc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The downloader has to exist before onResume registers it, and initUI must run before
        // handleIntentData, because loadSongs uses mLoadingView and the title text.
        initMp3Downloader();
        initUI();
        handleIntentData();
        ga = GA.getInstance(this);
        ga.sendGAScreenView(this, "APP_SEARCH_RESULT_ACTIVITY");
        checkInComingCallPhone();
    }

    private void initMp3Downloader() {
        mp3Downloader = new Mp3DownloaderV2(getApplicationContext());
        mp3Downloader.setOutputDir(new File(AppHelper.getLocationPath(this)));
        mp3Downloader.setListener(new Mp3DownloaderV2.OnDownloadListener() {
            @Override
            public void onFileDownloaded(String resultPath) {
                // The notice names the downloaded song, even if another song was clicked meanwhile.
                AppHelper.notify(SearchResultActivity.this, downloadSongInfo, new File(resultPath));
                // downloadSongInfo is assigned in the dialog's onSelect before any download
                // starts, so it is set whenever this callback fires.
                Toast.makeText(SearchResultActivity.this, getString(R.string.download_success_text, downloadSongInfo.getTitle()),
                        Toast.LENGTH_SHORT).show();
                ga.sendGAEvent(SearchResultActivity.this, "MP3_FILE_DOWNLOADED_OK", resultPath);
            }
        });
    }

    private void checkInComingCallPhone() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // All three states do the same thing: a playing stream is paused, and nothing
                // restarts it when the call ends.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // Registered once per creation; onDestroy removes it with LISTEN_NONE.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onResume() {
        // Paired with unregisterDownloader in onPause, so the registration holds only between
        // onResume and onPause.
        mp3Downloader.registerDownloader();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mp3Downloader.unregisterDownloader();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // cleanUp can run up to three times in one exit (back press, stop, destroy); its null
        // check makes the later calls skip the release.
        cleanUp();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cleanUp();
        super.onBackPressed();
    }

    private void cleanUp() {
        // A playing player is released on every call; a paused or still preparing one is kept so
        // that it can go on after a stop, and released once the screen is destroyed.
        if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || isDestroyed())) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Stops the self-rescheduling seek bar updates.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mAnimatorDisc.end();
        System.gc();
    }

    private void initUI() {
        setContentView(R.layout.activity_search_result);

        mDisc = (ImageView) findViewById(R.id.music_disc);

        mTitleBarText = (TextView) findViewById(R.id.title_bar_text);
        mTitleBarText.setText(getString(R.string.search_result_activity_title));

        mLoadingView = (LoadingView) findViewById(R.id.load_data);

        mTitleSong = (TextView) findViewById(R.id.text_song_title);
        mArtistSong = (TextView) findViewById(R.id.text_song_article);
        mSeekBar = (SeekBar) findViewById(R.id.songProgressBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The range is 0 to 100, so progress is a percentage, matching getProgressPercentage and
        // progressToTimer.
        mSeekBar.setProgress(0);
        mSeekBar.setMax(100);

        mLoadingSong = findViewById(R.id.loading_song);

        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts empty; each loaded page is appended with addAll.
        mSearchAdapter = new SearchAdapter(this, new ArrayList<SongInfo>());
        mSearchAdapter.setSongListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        // The list view is given to the animation wrapper as well as receiving it as its adapter,
        // so new rows swing in from the left.
        animationAdapter = new SwingLeftInAnimationAdapter(mSearchAdapter);
        animationAdapter.setAbsListView(mListView);

        mListView.setAdapter(animationAdapter);

        mPlayButton = (ImageButton) findViewById(R.id.btn_pause);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is null before any playable song was clicked and after cleanUp
                // released it.
                if (mMediaPlayer == null) {
                    Toast.makeText(SearchResultActivity.this,
                            getString(R.string.downloading_verify_msg2), Toast.LENGTH_SHORT).show();
                } else {
                    if (mMediaPlayer.isPlaying()) {
                        onPauseMediaPlayer();
                    } else {
                        onResumeMediaPlayer();
                    }
                }
            }
        });

        mDownloadButton = (ImageButton) findViewById(R.id.btn_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A player must exist first; dowloadSong then also checks that a song was clicked.
                if (mMediaPlayer == null) {
                    Toast.makeText(SearchResultActivity.this,
                            getString(R.string.downloading_verify_msg), Toast.LENGTH_SHORT).show();
                } else {
                    dowloadSong();
                }
            }
        });

        // One full turn every 2000 ms at constant speed, repeating until it is ended or cancelled.
        mAnimatorDisc = ObjectAnimator.ofFloat(mDisc, "rotation", 0f, 360f);
        mAnimatorDisc.setInterpolator(AnimationUtils.loadInterpolator(SearchResultActivity.this, android.R.anim.linear_interpolator));
        mAnimatorDisc.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorDisc.setRepeatMode(ObjectAnimator.RESTART);
        mAnimatorDisc.setDuration(2000);

        mLoadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry requests service again; after an empty or failed first page it still
                // holds the first page URL.
                loadSongs();
            }
        });
    }

    private void handleIntentData() {
        Bundle vBundle = getIntent().getExtras();
        if (vBundle != null) {
            // A missing or empty "service" extra becomes "". Without any extras, nothing is
            // loaded.
            service = TextUtils.isEmpty(vBundle.getString("service")) ? "" : vBundle.getString("service");

            if (!TextUtils.isEmpty(vBundle.getString("title"))) {
                String title = vBundle.getString("title");
                mTitleBarText.setText(title);
            }

            loadSongs();
        }
    }

    private void loadSongs() {
        isLoading = true;
        mLoadingView.loadBegin();

        RequestParams params = null;
        // A URL that already contains api_token is requested as is; otherwise the token from Frog
        // is sent as a request parameter.
        if (!service.contains("api_token")) {
            params = new RequestParams("api_token", Frog.getApiToken(this));
        }

        RequestHelper.doGet(service, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ga.sendGAEvent(SearchResultActivity.this, "LOAD_SONGS", service);
                isLoading = false;
                ServiceResponse serviceMessage = ServiceResponse.from(response);
                // The data part of the service envelope is parsed into the song list and the next
                // page URL.
                BaseResponse.SearchResponse searchResponse = new Gson().fromJson(serviceMessage.getDataString(), BaseResponse.SearchResponse.class);
                if (!searchResponse.getSongs().isEmpty()) {
                    // The next page URL replaces service; an empty value stops onScroll from
                    // requesting more pages. An empty first page keeps service for the retry.
                    service = searchResponse.getNextPage();
                    mLoadingView.loadFinish();
                    mSearchAdapter.addAll(searchResponse.getSongs());
                } else {
                    // An empty first page is shown as an error, with the retry button.
                    mLoadingView.loadError();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mLoadingView.loadError();
                isLoading = false;
            }
        });
    }

    private void loadSongNext() {
        isLoading = true;
        RequestParams params = null;
        if (!service.contains("api_token")) {
            params = new RequestParams("api_token", Frog.getApiToken(this));
        }

        RequestHelper.doGet(service, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ga.sendGAEvent(SearchResultActivity.this, "LOAD_SONGS", service);
                isLoading = false;
                ServiceResponse serviceMessage = ServiceResponse.from(response);
                BaseResponse.SearchResponse searchResponse = new Gson().fromJson(serviceMessage.getDataString(), BaseResponse.SearchResponse.class);
                // Unlike loadSongs, the next page URL is taken even when this page has no songs,
                // so an empty value there ends paging.
                service = searchResponse.getNextPage();
                if (!searchResponse.getSongs().isEmpty()) {
                    mSearchAdapter.addAll(searchResponse.getSongs());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // service is left unchanged, so the next scroll near the end requests the same
                // page again.
                Toast.makeText(SearchResultActivity.this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                isLoading = false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mUserScrolled = scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mUserScrolled) {
            // Down means the first visible index grew since the last user scroll.
            final boolean isScrollDown = (firstVisibleItem > lastVisibleItem);
            if (isScrollDown) {
                // Load the next page when within 5 items of the end
                if (!isLoading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + AppConfig.LISTVIEW_THRESHOLD)) && !TextUtils.isEmpty(service)) {
                    // Set here as well, so a second onScroll before loadSongNext runs sees the
                    // flag.
                    isLoading = true;
                    loadSongNext();
                }
            }
            lastVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onSongItemClicked(final SongInfo song) {
        playSong(song);
    }

    private void dowloadSong() {
        // mySongInfo is null only if no song was clicked yet.
        if (mySongInfo == null) {
            Toast.makeText(this, getString(R.string.downloading_error_msg), Toast.LENGTH_SHORT).show();
        } else {
            final AudioQualityDlgBuilder downloadDlg = new AudioQualityDlgBuilder(this, new AudioQualityDlgBuilder.OnSelectListener() {
                @Override
                public void onSelect(final String mp3Link) {
                    // The clicked song is copied at selection time, so a later click doesn't
                    // change the name or the notice of this download.
                    downloadSongInfo = mySongInfo;
                    new Thread() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SearchResultActivity.this,
                                            getString(R.string.downloading_text, downloadSongInfo.getTitle() + "_" + downloadSongInfo.getArtist()), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The link is resolved and the download is started on this worker
                            // thread; only the toast is posted to the UI thread.
                            String fileDownloadLink = AppHelper.getRealLink(mp3Link);
                            // For title "A", artist "B" and id 7, the name becomes "A_B_7.mp3"
                            // when the resolved link ends in ".mp3", and "A_B_7.flac" for any
                            // other link.
                            String fileName = downloadSongInfo.getTitle() + "_" + downloadSongInfo.getArtist() + "_" + downloadSongInfo.getSongId();
                            String extension;
                            if (fileDownloadLink.endsWith(".mp3")){
                                extension = ".mp3";
                            } else {
                                extension = ".flac";
                            }
                            fileName += extension;
                            mp3Downloader.downloadMp3(fileDownloadLink, fileName);
                            ga.sendGAEvent(SearchResultActivity.this, "DOWNLOAD_MP3", fileDownloadLink);
                        }
                    }.start();
                }
            }).setLinkDownload(mySongInfo.getLinkDownload());

            // The dialog gets the song's map of download links and is built and shown on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadDlg.build();
                    downloadDlg.show();
                }
            });
        }
    }

    private void playSong(final SongInfo song) {
        // The spinner is shown at once, and the disc stops until the new song is prepared.
        mLoadingSong.setVisibility(View.VISIBLE);
        mAnimatorDisc.end();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // One click at a time: the player of an earlier click is set up and released, or
                // replaced, before the next one touches the field.
                synchronized (mPlayerLock) {
                    mySongInfo = song;
                    // The earlier player is released whether it plays, is paused or still prepares.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        mHandler.removeCallbacks(mUpdateTimeTask);
                    }
                    try {
                        // Streaming always uses the "128" entry. A missing or empty entry creates
                        // no player, while a null map throws and reaches the catch below.
                        String mp3Link = song.getLinkDownload().get("128");
                        if (!TextUtils.isEmpty(mp3Link)) {
                            ga.sendGAEvent(SearchResultActivity.this, "PLAY_SONG", mp3Link);
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setOnPreparedListener(SearchResultActivity.this);
                            mMediaPlayer.setOnInfoListener(SearchResultActivity.this);
                            mMediaPlayer.setDataSource(SearchResultActivity.this, Uri.parse(AppHelper.getRealLink(mp3Link)));
                            // Returns at once; playback starts later in onPrepared.
                            mMediaPlayer.prepareAsync();
                            mMediaPlayer.setLooping(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures are reported on the UI thread through mHandler, because this
                        // block runs on the worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingSong.setVisibility(View.GONE);
                                Toast.makeText(SearchResultActivity.this, getString(R.string.service_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Reschedules itself every 100 ms until its callbacks are removed. If mMediaPlayer is null,
     * the call throws, the catch stops the chain, and no further post happens.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mMediaPlayer.getDuration();
                long currentDuration = mMediaPlayer.getCurrentPosition();
                mSeekBar.setProgress(getProgressPercentage(currentDuration, totalDuration));
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateProgressBar() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // When called on the UI thread, runOnUiThread runs the task right away.
                runOnUiThread(mUpdateTimeTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The prepared player is started directly here, not the field, which a later click may
        // already have replaced; the UI work is posted to mHandler on the main thread.
        mp.start();
        mLoadingSong.setVisibility(View.GONE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mySongInfo != null) {
                    mTitleSong.setText(mySongInfo.getTitle());
                    mArtistSong.setText(mySongInfo.getArtist());
                }
                mPlayButton.setImageResource(R.drawable.btn_pause);
                mSeekBar.setProgress(0);
                updateProgressBar();
                mAnimatorDisc.start();
                // Calling setCurrentPlayTime after start resumes at the saved angle; a saved 500
                // ms is a quarter turn of the 2000 ms cycle, or 90 degrees.
                mAnimatorDisc.setCurrentPlayTime(currentPositonDisc);
            }
        });
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The spinner follows buffering; returning false leaves the event unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mLoadingSong.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mLoadingSong.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Automatic updates stop while the thumb is dragged, so they don't move it under the
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Only a playing stream seeks; when the player is paused, the dragged thumb stays where it
        // was dropped and updates don't restart.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int totalDuration = mMediaPlayer.getDuration();
            // Progress 50 of a 181,700 ms track seeks to 90,000 ms.
            int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
            mMediaPlayer.seekTo(currentPosition);
            updateProgressBar();
        }
    }

    private void onPauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPlayButton.setImageResource(R.drawable.btn_play);
            if (mAnimatorDisc.isRunning()) {
                // The play time is read before cancel, so onResumeMediaPlayer and onPrepared can
                // restore the angle.
                currentPositonDisc = mAnimatorDisc.getCurrentPlayTime();
                mAnimatorDisc.cancel();
            }
        }
    }

    private void onResumeMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mPlayButton.setImageResource(R.drawable.btn_pause);
            mAnimatorDisc.start();
            mAnimatorDisc.setCurrentPlayTime(currentPositonDisc);
        }
    }

    /**
     * Both times are cut to whole seconds first: 90,500 of 180,000 ms gives 90 / 180 = 50. When
     * totalSeconds is 0, the double division yields NaN (made 0) or Infinity (made
     * Integer.MAX_VALUE).
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;
        long currentSeconds = (int) (currentDuration / 1000L);
        long totalSeconds = (int) (totalDuration / 1000L);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * The position is rounded down to a whole second: progress 50 on 181,700 ms gives 181 s, then
     * 90.5 is truncated to 90, and the result is 90,000 ms.
     */
    private int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }
}
