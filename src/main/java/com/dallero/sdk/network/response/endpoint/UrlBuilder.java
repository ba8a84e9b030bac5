package com.dallero.sdk.network.response.endpoint;

import android.content.Context;

/**
 * The server's base URL is the system property dallero.server, ending in '/'.
 */
public class UrlBuilder {
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    public static String getUrl(Context context, String path) {
        return System.getProperty("dallero.server", DEFAULT_SERVER) + path;
    }

    public static String getAdRequestUrl(Context context) {
        return getUrl(context, "api/v1/ad/request");
    }
}
