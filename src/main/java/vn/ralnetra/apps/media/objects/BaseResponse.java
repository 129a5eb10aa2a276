/*
 * Groups the shapes of the service's data parts as nested classes: a page of songs with a nextPage
 * value, a list of recommended albums, and a list of offered campaigns.
 */
package vn.ralnetra.apps.media.objects;

import java.util.List;

/**
 * The data parts of the service's answers.
 */
public class BaseResponse {

    /**
     * Nothing in these classes assigns the fields, so a getter returns null for a part the answer
     * lacks.
     */
    public static class SearchResponse {
        private List<SongInfo> songs;
        private String nextPage;

        public List<SongInfo> getSongs() {
            return songs;
        }

        public String getNextPage() {
            return nextPage;
        }
    }

    public static class RecommendedAlbumResponse {
        private List<Album> recommendAlbums;

        public List<Album> getRecommendAlbums() {
            return recommendAlbums;
        }
    }

    public static class ListCampaigns {
        private List<Campaign> listCampaigns;

        public List<Campaign> getListCampaigns() {
            return listCampaigns;
        }
    }
}
