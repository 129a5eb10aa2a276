/*
 * Builds the list of downloaded songs by asking the media store's external audio table for rows
 * whose file path starts with the saved download folder, and turns each row's title, artist and
 * path into a SongObject, sorted by title.
 */
package vn.ralnetra.apps.media.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import vn.ralnetra.apps.media.objects.SongObject;

/**
 * Reads the downloaded songs from the media store.
 */
public class SongDataResolver {
    private final Context context;

    public SongDataResolver(Context context) {
        this.context = context;
    }

    /**
     * The audio files of the media store that lie under the download folder, by title.
     */
    public ArrayList<SongObject> getAllSong() {
        ArrayList<SongObject> songs = new ArrayList<SongObject>();
        String folder = AppHelper.getLocationPath(context);
        // The selection takes the path's prefix of the folder's length and compares it with the
        // folder; with folder /sdcard/Music/, /sdcard/Music/a.mp3 matches and /sdcard/Other/b.mp3
        // does not. Both placeholders get the same folder string.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                "substr(" + MediaStore.Audio.Media.DATA + ", 1, length(?)) = ?",
                new String[]{folder, folder},
                MediaStore.Audio.Media.TITLE);
        // The provider can return null; the caller then gets an empty list, not an exception.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new SongObject(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
