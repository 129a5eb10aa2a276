/*
 * Calls RequestHelper.doGet on a search that the service refuses and checks that onFailure gets
 * status 403 and a body that mentions "api_token".
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

import vn.ralnetra.apps.media.helpers.RequestHelper;

public class RequestHelperTest extends AppTestBase {

    @Test
    public void refusedRequestReachesOnFailureWithItsStatusAndBody() {
        // The anonymous handler can only capture effectively final locals, so results go into an
        // array; slot 0 doubles as the sign that onFailure ran.
        String[] failure = new String[2];
        RequestHelper.doGet("http://api.app.example/media/search", new RequestParams("query", "love"),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String content) {
                        failure[0] = String.valueOf(statusCode);
                        failure[1] = content;
                    }
                });

        waitFor(() -> failure[0] != null);
        assertEquals("403", failure[0]);
        assertTrue(failure[1].contains("api_token"));
    }
}
