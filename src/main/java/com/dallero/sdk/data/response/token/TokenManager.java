/*
 * Saves, reuses and checks the SDK token. validate and saveToken hand the token to SdkInitializer.
 * verifyToken first checks connectivity synchronously, then posts the token and package name on a
 * background thread. It reports true only when the server's response code is in the 2xxx range.
 * The listener is called once, either directly during verifyToken when offline or later from
 * onPostExecute.
 */
package com.dallero.sdk.data.response.token;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.network.http.HttpSender;
import com.dallero.sdk.network.http.NetworkChecker;
import com.dallero.sdk.network.http.NetworkListener;
import com.dallero.sdk.network.response.endpoint.UrlBuilder;
import com.dallero.sdk.response.PublicResponse;
import com.dallero.sdk.response.SdkInitializer;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {

    /**
     * Initializes with the saved token, if there is one.
     */
    public static void validate(Context context) {
        String token = DeviceInfo.getToken(context);
        // getToken returns "" when nothing was saved, so initialization is skipped rather than
        // sent with an empty token.
        if (!ErrorReporter.isEmpty(token)) {
            SdkInitializer.initialize(context, token);
        }
    }

    /**
     * Saves the token that every request sends, then initializes with it.
     */
    public static void saveToken(Context context, String token) {
        // Saved before initializing, so that later requests read the new token from preferences.
        DeviceInfo.setToken(context, token);
        SdkInitializer.initialize(context, token);
    }

    /**
     * Asks the server whether the token is valid. No network or no answer counts as not valid.
     */
    public static void verifyToken(final Context context, final String token,
                                   final VerifyTokenListener listener) {
        NetworkChecker.checkConnection(context, new NetworkListener() {
            @Override
            public void onStatus(int networkStatus) {
                if (networkStatus == NetworkChecker.CONNECTED) {
                    // Only a connected network starts the request; NOT_CONNECTED answers false at
                    // once, without any request.
                    startVerifyRequest(context, token, listener);
                } else {
                    listener.onResult(false);
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private static void startVerifyRequest(final Context context, final String token,
                                           final VerifyTokenListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", token);
                    jsonObject.put("packageName", context.getPackageName());
                } catch (JSONException e) {
                    ErrorReporter.report(context, e);
                }
                return HttpSender.post(context, jsonObject,
                        UrlBuilder.getUrl(context, "api/v1/token/verify"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Example: a response code of 2001 gives 2001/1000 = 2 and reports valid, while
                // 4003 gives 4 and reports not valid. A null result means HttpSender failed and
                // counts as not valid.
                listener.onResult(result != null && ErrorCodes.serverResponseType(
                        new PublicResponse().parseResponse(context, result).getResponseCode()) == 2);
            }
        }.execute();
    }
}
