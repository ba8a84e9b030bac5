/*
 * Sends the SDK's initialization request: when the device is connected, a background task posts
 * the token and package name to the initialize endpoint and passes the reply to
 * InitResponseHandler. Nothing is reported back to the caller, and no request is made when the
 * device is offline.
 */
package com.dallero.sdk.response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.common.Logger;
import com.dallero.sdk.network.http.HttpSender;
import com.dallero.sdk.network.http.NetworkChecker;
import com.dallero.sdk.network.http.NetworkListener;
import com.dallero.sdk.network.response.endpoint.UrlBuilder;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONObject;

public class SdkInitializer {

    public static void initialize(Context context, String token) {
        NetworkChecker.checkConnection(context, new NetworkListener() {
            @Override
            public void onStatus(int networkStatus) {
                if (networkStatus == NetworkChecker.CONNECTED) {
                    startInitRequest(context, token);
                }
            }
        });
    }

    /**
     * The anonymous task holds the context until onPostExecute runs; the annotation silences the
     * lint warning for that.
     */
    @SuppressLint("StaticFieldLeak")
    private static void startInitRequest(final Context context, final String token) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject jsonObject = buildInitBody(context, token);
                return HttpSender.post(context, jsonObject,
                        UrlBuilder.getUrl(context, "api/v1/initialize"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    Logger.log("error on initialize", Log.WARN);
                } else {
                    // Strips the first "null" in the reply, the same cleanup
                    // PublicResponse.parseResponse applies, before handing the reply on.
                    result = result.replaceFirst("null", "");
                    InitResponseHandler.handle(context, result);
                }
            }
        }.execute();
    }

    /**
     * As with the ad request body, the object exists before the puts, so a failure returns it
     * partly filled after reporting the error.
     */
    private static JSONObject buildInitBody(Context context, String token) {
        String packageName = context.getPackageName();

        JSONObject jsonObject = null;
        try {
            // create a JSONObject
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("packageName", packageName);
            jsonObject.put("sdkVersion", "2.0.2");
        } catch (Exception e) {
            ErrorReporter.report(context, e);
        }
        return jsonObject;
    }
}
