package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.ServiceStandIn;
import vn.ralnetra.apps.media.helpers.AppHelper;

/**
 * Tests SearchResultActivity: paging of search results as the list scrolls down, retry after a
 * failed or empty first page, streaming on a row click with the player controls, pausing on a call
 * and downloads at a chosen quality. open() builds the activity up to resume for a service URL.
 * Every MediaPlayer created is added to players by a listener set before each test, so play()
 * finds the new player by its index. chooseQuality() records the enqueued DownloadManager id and
 * marks the request successful, and complete() then broadcasts the completion of an id.
 */
public class SearchResultActivityTest extends AppTestBase {
    private static final String SEARCH = "http://api.app.example/media/search?query=love&page=0";
    /**
     * Players in creation order: players.get(0) is the first song's player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<SearchResultActivity> controller;
    private SearchResultActivity activity;
    private ListView list;

    @Before
    public void watchPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void open(String service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("service", service);
        // Not made visible: on a visible window Robolectric's looper stalls under the disc animation.
        controller = Robolectric.buildActivity(SearchResultActivity.class, intent).create().start().resume();
        activity = controller.get();
        list = activity.findViewById(R.id.list);
    }

    private View row(int position) {
        // A new row is built for each call rather than read from the laid-out list.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Starts a touch scroll, then reports 4 visible rows from firstVisible: with 5 rows,
     * scrollDown(1) shows rows 1 to 4, the last row.
     */
    private void scrollDown(int firstVisible) {
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        activity.onScroll(list, firstVisible, 4, list.getAdapter().getCount());
    }

    private MediaPlayer play(int position, String file) {
        int before = players.size();
        // The stream URI is registered with a duration of 200000 ms and no preparation delay, so
        // playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file)),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        row(position).performClick();
        // The condition is that the click created one new player and that player is playing.
        waitFor(() -> players.size() == before + 1 && players.get(before).isPlaying());
        // Idled so the UI updates posted when playback starts have run before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return players.get(before);
    }

    @Test
    public void pagesSongsAndLoadsTheNextPageOnScrollingDown() {
        open(SEARCH);
        // The first page holds 5 songs, and the loading view is hidden once they are listed.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.load_data).getVisibility());
        assertEquals("Love on the Harbor", ((TextView) row(0).findViewById(R.id.song_title)).getText().toString());
        assertEquals("3:34", ((TextView) row(0).findViewById(R.id.song_duration)).getText().toString());

        // A failed next-page load shows the service_error toast and keeps the 5 rows.
        serviceDown();
        scrollDown(1);
        waitFor(() -> activity.getString(R.string.service_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getCount());

        // With the service back, scrolling further down loads 3 more songs, for 8 in all.
        startService();
        scrollDown(2);
        waitFor(() -> list.getAdapter().getCount() == 8);
    }

    @Test
    public void failedOrEmptyFirstPageOffersRetry() {
        // The service is down before the activity opens, so the first page fails and the retry
        // view appears.
        serviceDown();
        open(SEARCH);
        View retry = activity.findViewById(R.id.loading_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        startService();
        retry.performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.load_data).getVisibility());

        // A search that finds nothing also shows the retry view.
        open("http://api.app.example/media/search?query=nothing&page=0");
        View emptyRetry = activity.findViewById(R.id.loading_retry);
        waitFor(() -> emptyRetry.getVisibility() == View.VISIBLE);

        // The retry asks the same search again, which now finds a song.
        JsonArray songs = ServiceStandIn.data().getAsJsonArray("songs");
        // A deep copy, so the added song and its new title leave the first song untouched;
        // "Nothing but Love" matches the query "nothing".
        JsonObject added = songs.get(0).getAsJsonObject().deepCopy();
        added.addProperty("title", "Nothing but Love");
        songs.add(added);
        try {
            emptyRetry.performClick();
            waitFor(() -> list.getAdapter().getCount() == 1);
        } finally {
            // Removed even if the wait fails, so the service data is as before for other tests.
            songs.remove(added);
        }
    }

    @Test
    public void rowClickStreamsItsLinkAndThePlayerFollows() {
        open(SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 5);
        play(0, "http://api.app.example/files/1_128.mp3");

        assertEquals("Love on the Harbor", ((TextView) activity.findViewById(R.id.text_song_title)).getText().toString());
        ImageButton playButton = activity.findViewById(R.id.btn_pause);
        // While playing, the button shows the pause image.
        assertEquals(R.drawable.btn_pause, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        View disc = activity.findViewById(R.id.music_disc);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second of playback turns the disc to about 90 degrees, within 5.
        assertEquals(90, disc.getRotation(), 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // After 10 s of a 200 s song the seek bar reads 10000 / 200000 = 5 percent.
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.songProgressBar)).getProgress());
        // A buffering-start event from the player shows the loading view.
        shadowOf(players.get(0)).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_song).getVisibility());

        // Pausing stops the player, switches to the play image and holds the disc still for the
        // next second.
        playButton.performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.btn_play, shadowOf(playButton.getDrawable()).getCreatedFromResId());
        float angle = disc.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(angle, disc.getRotation(), 0);

        playButton.performClick();
        assertTrue(players.get(0).isPlaying());

        // Another song releases the paused player, and leaving the screen releases the next one.
        playButton.performClick();
        MediaPlayer next = play(1, "http://api.app.example/files/2_128.mp3");
        // The paused first player ends up released, in END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        playButton.performClick();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).getState());
    }

    @Test
    public void aCallPausesPlayback() {
        open(SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 5);
        play(0, "http://api.app.example/files/1_128.mp3");

        // A ringing call reported by the telephony service must stop the player.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(players.get(0).isPlaying());
    }

    /**
     * Set by chooseQuality() and passed to complete().
     */
    private long enqueuedId;

    /**
     * which is the row in the quality dialog: row 0 gives the 128 mp3 link and row 2 the lossless
     * flac link.
     */
    private DownloadManager.Request chooseQuality(int which) {
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(qualities).clickOnItem(which);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The condition is that exactly one request has been enqueued.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        enqueuedId = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(enqueuedId);
        // Marked successful so that the later completion broadcast finds a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return request;
    }

    /**
     * Broadcasts completion for the given id, then idles so the receiver runs before the checks.
     */
    private void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void playerDownloadsTheSongAtTheChosenQuality() {
        open(SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 5);
        activity.findViewById(R.id.btn_download).performClick();
        // With no song playing yet, the player's download button only shows the
        // downloading_verify_msg toast.
        assertEquals(activity.getString(R.string.downloading_verify_msg), ShadowToast.getTextOfLatestToast());

        play(0, "http://api.app.example/files/1_128.mp3");
        activity.findViewById(R.id.btn_download).performClick();
        DownloadManager.Request request = chooseQuality(0);
        // The download must stay tied to the song that was playing when it was chosen.
        play(1, "http://api.app.example/files/2_128.mp3"); // another song, while the download runs

        File folder = new File(AppHelper.getLocationPath(activity));
        assertEquals("http://api.app.example/files/1_128.mp3", shadowOf(request).getUri().toString());
        // The player names its file title, artist and songId joined by underscores.
        assertEquals(Uri.fromFile(new File(folder, "Love on the Harbor_Mira Solvane_1.mp3")),
                shadowOf(request).getDestination());

        // Completing its own id gives one notification and a toast naming the title.
        complete(enqueuedId);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Downloaded Love on the Harbor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowDownloadReportsOnlyItsOwnCompletedDownload() {
        open(SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // This row button starts a download of the row's song; row 1 is "Paper Love".
        row(1).findViewById(R.id.delete_button).performClick();
        DownloadManager.Request request = chooseQuality(2);
        row(4); // another row is bound while the download runs

        // A row download names its file title and artist, with no songId and with the flac
        // extension of the lossless link.
        File file = new File(AppHelper.getLocationPath(activity), "Paper Love_The Quiet Lanterns.flac");
        assertEquals("http://api.app.example/files/2_lossless.flac", shadowOf(request).getUri().toString());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());

        // An id one past the enqueued one is not this download, so it must not post a
        // notification.
        complete(enqueuedId + 1);
        assertEquals(0, shadowOf(notifications()).size());
        complete(enqueuedId);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Downloaded Paper Love", shadowOf(notifications()).getAllNotifications().get(0).tickerText.toString());
        // A row download's toast shows the full path, while the notification shows only the title.
        assertEquals("Downloaded " + file.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
