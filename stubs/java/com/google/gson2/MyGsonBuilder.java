/*
 * Stand-in for the app's repackaged Gson helper: hands on to Gson.
 */
package com.google.gson2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class MyGsonBuilder {

    public static Gson buildGson() {
        return new GsonBuilder().create();
    }
}
