/*
 * Tests Mp3Downloader against an activity built with Robolectric, using a "songs" folder under the
 * activity's files directory. Each test parses a SongInfo from JSON with Gson and runs the
 * downloader on a file URL through the download helper. The helper returns the progress dialog
 * only after it has closed, so the checks that follow see the finished result. The tests then
 * check the file on disk, the final progress, the notification and its play intent, or the toast.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import vn.ralnetra.apps.media.helpers.Mp3Downloader;
import vn.ralnetra.apps.media.objects.SongInfo;

public class Mp3DownloaderTest extends AppTestBase {

    private static final String FILE_URL = "http://api.app.example/files/1_128.mp3";

    /**
     * JUnit builds a new test instance for each test method, so each test gets a new activity and
     * folder handle.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Only the handle is built here; each test creates the folder itself when it needs one.
     */
    private final File dir = new File(activity.getFilesDir(), "songs");
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

    private ProgressDialog download(String songJson, String url) {
        SongInfo song = new Gson().fromJson(songJson, SongInfo.class);
        new Mp3Downloader(activity).setMp3Dir(dir).setSongInfo(song).execute(url);
        // The downloader's dialog is taken as the latest dialog shown, which must be a
        // ProgressDialog or the cast fails.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is returned only once the condition that it is no longer showing holds.
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void downloadsTheFileIntoTheFolderAndNotifies() throws IOException {
        dir.mkdirs();
        ProgressDialog dialog = download("{songId: '1', title: 'Love on the Harbor'}", FILE_URL);

        // The file name is songId, an underscore, then the title: song "1" titled "Love on the
        // Harbor" gives "1_Love on the Harbor.mp3".
        File file = new File(dir, "1_Love on the Harbor.mp3");
        assertEquals("Love on the Harbor - Mira Solvane (128)\n".repeat(64),
                Files.readString(file.toPath()));
        // A finished download leaves the dialog at 100.
        assertEquals(100, dialog.getProgress());
        assertEquals(1, notifications.size());
        Notification note = notifications.getAllNotifications().get(0);
        assertEquals("Downloaded Love on the Harbor", note.tickerText.toString());
        // The notification's content intent opens the saved file as audio.
        Intent play = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(file), play.getData());
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void writesNothingOutsideTheFolderNorForAMissingFile() {
        // Creating "1_x" makes the path resolvable: title "x/../../evil" becomes
        // "songs/1_x/../../evil.mp3", which would land as "evil.mp3" in the parent of the songs
        // folder.
        new File(dir, "1_x").mkdirs();
        download("{songId: '1', title: 'x/../../evil'}", FILE_URL);
        assertFalse(new File(dir.getParentFile(), "evil.mp3").exists());

        // No file is served at this URL, so neither download may leave a file or post a
        // notification.
        download("{songId: '4', title: 'Gone'}", "http://api.app.example/files/4_320.mp3");
        assertFalse(new File(dir, "4_Gone.mp3").exists());
        assertEquals(0, notifications.size());
    }

    @Test
    public void keepsAFileAlreadyThere() throws IOException {
        dir.mkdirs();
        File file = new File(dir, "1_Love on the Harbor.mp3");
        // A file already at the target path must keep its content, and the song_exist toast is
        // shown instead of a notification.
        Files.writeString(file.toPath(), "mine");
        download("{songId: '1', title: 'Love on the Harbor'}", FILE_URL);

        assertEquals("mine", Files.readString(file.toPath()));
        assertEquals(activity.getString(R.string.song_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications.size());
    }
}
