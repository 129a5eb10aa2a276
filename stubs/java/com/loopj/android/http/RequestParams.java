/*
 * Stand-in for the loopj android-async-http library's RequestParams: query parameters whose values
 * are URL-encoded when the request is sent.
 */
package com.loopj.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(String key, String value) {
        add(key, value);
    }

    public RequestParams add(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * The parameters as a query string, each value URL-encoded (UTF-8).
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys go out unencoded; loopj encodes keys too.
                query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
