/*
 * Tests SettingPreferenceActivity together with DirectoryPicker, both reading the folder stored
 * under "PATH_FOLDER". The download path summary shows the stored folder, with the folders between
 * the storage root and "FROG_MEDIA" shortened. Clicking the first preference row starts the picker
 * for a result. The picker lists the visible subfolders, moves down and up, saves the chosen
 * folder with a trailing slash and finishes with RESULT_OK. The result, once delivered, updates
 * the summary. The second row opens the app's market page.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.ralnetra.apps.media.helpers.DirectoryPicker;

public class SettingPreferenceActivityTest extends AppTestBase {

    /**
     * The application's default preferences, the same store both activities read "PATH_FOLDER"
     * from.
     */
    private final SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Idles first so the list has laid out its child views, then clicks that child with its
     * position and id.
     */
    private static void clickRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static String shown(DirectoryPicker picker) {
        return ((TextView) picker.findViewById(R.id.dir_path)).getText().toString();
    }

    @Test
    public void picksTheDownloadFolderAndShowsIt() throws IOException {
        // The folder holds two plain folders, a hidden one and a file, so the picker must list
        // only "Rock" and "jazz".
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        new File(music, "Rock").mkdirs();
        new File(music, "jazz").mkdirs();
        new File(music, ".cache").mkdirs();
        new File(music, "a.mp3").createNewFile();
        pref.edit().putString("PATH_FOLDER", music.getPath() + "/").commit();
        SettingPreferenceActivity settings =
                Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        assertEquals(music.getPath() + "/", settings.findPreference("download_pref_path").getSummary());

        clickRow(settings.getListView(), 0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryPicker.class.getName(), pick.getComponent().getClassName());

        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, pick).setup().get();
        ListView dirs = picker.findViewById(R.id.dir_list);
        // The picker starts at the stored folder, shown without the trailing slash.
        assertEquals(music.getPath(), shown(picker));
        assertEquals(2, dirs.getAdapter().getCount());
        // "jazz" comes first, although plain String order would put "Rock" before it.
        assertEquals("jazz", dirs.getAdapter().getItem(0));
        // Row 1 is "Rock": opening it and then going up returns to Music, and row 0, "jazz", is
        // chosen.
        clickRow(dirs, 1);
        assertEquals(new File(music, "Rock").getPath(), shown(picker));
        picker.findViewById(R.id.dir_up).performClick();
        assertEquals(music.getPath(), shown(picker));
        clickRow(dirs, 0);
        picker.findViewById(R.id.dir_choose).performClick();

        String jazz = new File(music, "jazz").getPath() + "/";
        // The chosen folder is stored with a trailing slash, in the same form as the value written
        // above.
        assertEquals(jazz, pref.getString("PATH_FOLDER", null));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the settings activity by hand so it refreshes the
        // summary.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(jazz, settings.findPreference("download_pref_path").getSummary());
    }

    @Test
    public void summaryShortensTheFoldersBeforeFrogMedia() {
        pref.edit().putString("PATH_FOLDER", "/mnt/sdcard/a/b/c/d/FROG_MEDIA/").commit();
        SettingPreferenceActivity settings =
                Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        // The four folders a, b, c and d between "/mnt/sdcard/" and "FROG_MEDIA" are shown as
        // "../../".
        assertEquals("/mnt/sdcard/../../FROG_MEDIA/", settings.findPreference("download_pref_path").getSummary());
    }

    @Test
    public void pickerStartsAtExternalStorageWhenTheFolderIsMissing() {
        pref.edit().putString("PATH_FOLDER", "/no/such/folder/").commit();
        // Started without an intent while the stored folder does not exist.
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class).setup().get();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), shown(picker));
    }

    @Test
    public void ratingOpensTheMarketPageOfTheApp() {
        SettingPreferenceActivity settings =
                Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        clickRow(settings.getListView(), 1);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the app's package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=vn.ralnetra.apps.media"), market.getData());
    }
}
