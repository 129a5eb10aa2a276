/*
 * Tests PlaylistActivity against MediaStore, a content provider registered under the "media"
 * authority and backed by an in-memory SQLite table. song() creates an empty file and adds a row
 * that points to it, and each test then builds the activity and reads its list. The tests check
 * that only songs in the configured folder are listed, sorted by title, that tapping a row plays
 * it and that confirming a delete removes the file and the row. They also cover the toast for each
 * failed delete and the empty-folder text.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaylistActivityTest extends AppTestBase {

    /** The device's media store: a table of audio files, filtered and sorted as asked. */
    public static class MediaStore extends ContentProvider {
        /**
         * Left package-private so song() can insert rows into it directly.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider built in setUpStore starts
            // with an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (title TEXT, artist TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The activity's projection, selection and sort order run as plain SQL on the table,
            // so its filtering and ordering are really exercised.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows enter only through song(), never through the provider's write methods.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStore store;
    /**
     * Songs outside the app's folder are placed under this root to check that they are left out.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUpStore() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // "media" is the authority of Android's MediaStore URIs, so the activity's media queries
        // reach this provider.
        store = Robolectric.buildContentProvider(MediaStore.class).create(info).get();
    }

    /**
     * Creates the parent folders and an empty file, then inserts a row with its title and path and
     * a null artist.
     */
    private File song(File file, String title) throws IOException {
        file.getParentFile().mkdirs();
        file.createNewFile();
        store.db.execSQL("INSERT INTO audio (title, _data) VALUES (?, ?)", new Object[] {title, file.getPath()});
        return file;
    }

    private static View row(ListView list, int position) {
        // The list lays out its children on the main looper, so it is idled first; the position is
        // the index among visible children.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.song_title)).getText().toString();
    }

    /**
     * Taps the row's delete button and confirms; the dialog's "OK" is its negative button, which
     * the assert checks before clicking it.
     */
    private static void confirmDelete(View row) {
        row.findViewById(R.id.delete_song_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The delete and its list update run on the main looper, so it is idled before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSongsOfTheFolderPlaysAndDeletesThem() throws IOException {
        // B is inserted before A yet listed after it, which shows that the order comes from the
        // sort by title, not from insertion.
        File b = song(new File(AppConfig.DEFAULT_PATH, "b.mp3"), "B song");
        File a = song(new File(AppConfig.DEFAULT_PATH, "a.mp3"), "A song");
        // Songs in another folder and in "FROG-MEDIA" must not be listed, leaving a count of 2.
        song(new File(root, "Other/c.mp3"), "C song");
        song(new File(root, "FROG-MEDIA/d.mp3"), "D song");
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_songs);

        assertEquals(View.GONE, activity.findViewById(R.id.text_result).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A song", title(row(list, 0)));
        assertEquals("B song", title(row(list, 1)));

        // Row 1 is "B song", so the play intent must carry b's file URI.
        row(list, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(b), play.getData());
        assertEquals("audio/*", play.getType());

        // Deleting the first of two songs removes the file, shows "Deleted " plus its path and
        // keeps the activity open.
        confirmDelete(row(list, 0));
        assertFalse(a.exists());
        assertEquals("Deleted " + a, ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // Deleting the last song empties the list, and then the activity finishes.
        confirmDelete(row(list, 0));
        assertFalse(b.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheRowOfAFileAlreadyGoneOrNotDeleted() throws IOException {
        // The file is removed before the activity opens, so its row points to nothing.
        song(new File(AppConfig.DEFAULT_PATH, "a.mp3"), "A song").delete();
        // A folder that holds a file can not be deleted, whoever runs the test.
        File kept = song(new File(AppConfig.DEFAULT_PATH, "kept.mp3"), "B song");
        // The path becomes a folder holding "part", so File.delete on it returns false.
        kept.delete();
        new File(kept, "part").mkdirs();
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_songs);

        // Rows sort by title, so row 0 is the "A song" row without a file and row 1 is "kept".
        confirmDelete(row(list, 0));
        assertEquals("The file is not found", ShadowToast.getTextOfLatestToast());
        confirmDelete(row(list, 1));
        assertEquals("This can not be done", ShadowToast.getTextOfLatestToast());
        assertTrue(kept.exists());
        // Neither failed delete removes its row, and the activity stays open.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        // The inner folder is deleted first because a folder that still holds an entry can not be
        // deleted.
        new File(kept, "part").delete();
        kept.delete();
    }

    @Test
    public void showsNoSongsTextWhenNoneLieInTheChosenFolder() throws IOException {
        song(new File(AppConfig.DEFAULT_PATH, "a.mp3"), "A song");
        // PATH_FOLDER, with its trailing slash, points to a folder that holds no song, even though
        // a song lies in the default folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PATH_FOLDER", new File(root, "Other").getPath() + "/").commit();
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.list_songs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_result).getVisibility());
    }
}
