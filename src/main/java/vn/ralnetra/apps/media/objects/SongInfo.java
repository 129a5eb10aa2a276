package vn.ralnetra.apps.media.objects;

import java.util.Map;

/**
 * A song of the media service; linkDownload maps each audio quality (such as "128") to its link.
 */
public class SongInfo {
    private String songId;
    private String title;
    private String artist;
    /** In seconds. */
    private int duration;
    /**
     * Filled from JSON by field name; a missing key leaves 0.
     */
    private long totalPlay;
    /**
     * AudioQualityDlgBuilder lists these keys in this map's own iteration order.
     */
    private Map<String, String> linkDownload;

    public String getSongId() {
        return songId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public long getTotalPlay() {
        return totalPlay;
    }

    public Map<String, String> getLinkDownload() {
        return linkDownload;
    }
}
