/*
 * Stand-in for the loopj android-async-http library's client: a GET on a worker thread through
 * HttpURLConnection, its answer handed to the handler on the main thread.
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {

    /**
     * GETs the URL with the params appended to its query; a status of 400 or more, or no answer,
     * reaches onFailure.
     */
    public void get(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String query = params == null ? "" : params.toString();
                String target = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
                int status = 0;
                String content;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    status = connection.getResponseCode();
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    content = body == null ? "" : read(body);
                    connection.disconnect();
                } catch (IOException e) {
                    status = 0;
                    content = String.valueOf(e.getMessage());
                }
                deliver(handler, status, content);
            }
        }).start();
    }

    private void deliver(final AsyncHttpResponseHandler handler, final int status, final String content) {
        // Always the main looper here; loopj answers on the looper of the thread that made the
        // handler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status > 0 && status < 400) {
                    handler.onSuccess(content);
                } else {
                    handler.onFailure(status, content);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
