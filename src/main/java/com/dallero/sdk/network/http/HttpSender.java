/*
 * Sends one JSON POST with HttpURLConnection and reads the whole answer as UTF-8 text. Every
 * exception is reported and turned into null, which callers treat as a failed request.
 */
package com.dallero.sdk.network.http;

import android.content.Context;

import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpSender {
    /**
     * Applied to both connecting and reading, so each phase can wait up to 15 seconds before the
     * call ends in null.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Posts the body as JSON. Blocks, so it runs off the main thread.
     *
     * @return the answer's body, or null on any failure
     */
    public static String post(Context context, JSONObject body, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws here for HTTP error statuses of 400 and above, so those
            // answers also end in null rather than in a body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, read);
                }
                return answer.toString("UTF-8");
            }
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            return null;
        } finally {
            // Runs on success and on failure, so the connection is released after the body is read
            // or after the attempt fails.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
