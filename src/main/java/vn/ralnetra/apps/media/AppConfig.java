/*
 * Holds the app's constant settings: service endpoint URLs built by appending paths to one base
 * domain, a second ads endpoint, a list threshold, a storage folder and a gift page link.
 */
package vn.ralnetra.apps.media;

import android.os.Environment;

public final class AppConfig {
    // Service
    public static final String SERVICE_DOMAIN = "http://api.mediaapp.example/media";
    public static final String SERVICE_GET_RECOMMENDED_ALBUMS = SERVICE_DOMAIN + "/recommend";

    public static final String SERVICE_GET_SONG_INFO_API = SERVICE_DOMAIN + "/getsonginfo";
    public static final String SERVICE_SEARCH_API = SERVICE_DOMAIN + "/search";
    public static final String SERVICE_SEARCH_AUTOCOMPLETE = SERVICE_DOMAIN + "/autocomplete";


    public static final String SERVICE_SMARTADS = "http://192.168.0.5:8080/SmartAdsV1/api/avaiable_cpi";

    public static final int LISTVIEW_THRESHOLD = 5;

    /**
     * Resolved once, when the class is first loaded, from the external storage root, and ends with
     * a slash so file names can be appended directly.
     */
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/FROG_MEDIA/";

    public static final String GIFT_SITE = "http://mediaapp.example:81/gift_redirect.html";
}
