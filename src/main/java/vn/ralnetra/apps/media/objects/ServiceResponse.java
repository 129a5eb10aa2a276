package vn.ralnetra.apps.media.objects;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The media service's envelope: {"code":0,"message":"...","data":...}.
 */
public class ServiceResponse {
    /**
     * Kept as raw JSON because its shape depends on the call. The code and message of the envelope
     * are not read.
     */
    private JsonElement data;

    public static ServiceResponse from(String json) {
        return new Gson().fromJson(json, ServiceResponse.class);
    }

    /**
     * The data part as JSON text, to be read into the response type the caller expects.
     */
    public String getDataString() {
        // Null when the answer carried no data part.
        return data == null ? null : data.toString();
    }
}
