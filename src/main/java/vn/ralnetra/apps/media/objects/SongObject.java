/*
 * An immutable record of one song on the device. SongDataResolver fills it from the media store's
 * title, artist and file path columns.
 */
package vn.ralnetra.apps.media.objects;

/**
 * A downloaded song on the device.
 */
public class SongObject {
    private final String title;
    private final String artist;
    private final String dataPath;

    public SongObject(String title, String artist, String dataPath) {
        this.title = title;
        this.artist = artist;
        this.dataPath = dataPath;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDataPath() {
        return dataPath;
    }
}
