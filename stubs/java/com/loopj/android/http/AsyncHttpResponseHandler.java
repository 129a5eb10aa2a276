/*
 * Stand-in for the loopj android-async-http library (the version the app was written against, whose
 * handler takes onSuccess(String) and onFailure(int, String)); served versions have another API.
 */
package com.loopj.android.http;

/**
 * Receives the answer of a request on the main thread; both callbacks do nothing unless overridden.
 */
public class AsyncHttpResponseHandler {

    public void onSuccess(String content) {
    }

    /**
     * @param statusCode the HTTP status, or 0 when no answer came
     * @param content the body of the answer, or the error's message when no answer came
     */
    public void onFailure(int statusCode, String content) {
    }
}
