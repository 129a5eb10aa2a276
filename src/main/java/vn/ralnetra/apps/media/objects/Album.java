/*
 * A read-only record of one recommended album. Nothing in the class assigns its fields, so each
 * getter returns whatever was put there from outside, or null.
 */
package vn.ralnetra.apps.media.objects;

/**
 * A recommended album; albumService is the service URL that lists its songs.
 */
public class Album {
    private String albumId;
    private String albumTitle;
    private String albumDescription;
    private String albumCover;
    private String albumService;

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumDescription() {
        return albumDescription;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getAlbumService() {
        return albumService;
    }
}
