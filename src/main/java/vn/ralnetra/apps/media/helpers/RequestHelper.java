package vn.ralnetra.apps.media.helpers;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class RequestHelper {
    /**
     * One client for the whole app, so its settings apply to every request made through doGet.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * GETs the url with the params (may be null); the handler is called on the main thread, with
     * onFailure for a status of 400 or more or when no answer came.
     */
    public static void doGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
