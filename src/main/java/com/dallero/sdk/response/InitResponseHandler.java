/*
 * Checks the initialize answer's code and, on a 2xxx code, writes the close-button flag and
 * background colour into the SDK preferences, where Settings and ThemeConfig read them.
 */
package com.dallero.sdk.response;

import android.content.Context;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.common.Logger;
import com.dallero.sdk.common.Settings;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ErrorReporter;
import com.dallero.sdk.utils.ThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the settings of a successful initialize answer; any other answer changes nothing.
 */
class InitResponseHandler {

    static void handle(Context context, String response) {
        PublicResponse publicResponse = new PublicResponse().parseResponse(context, response);
        // Example: 3005 gives type 3, so a server failure only logs a warning and the stored
        // settings stay as they were.
        if (ErrorCodes.serverResponseType(publicResponse.getResponseCode()) != 2) {
            Logger.log("initialize refused: " + publicResponse.getResponseMessage(), Log.WARN);
            return;
        }
        try {
            // getBoolean and getString throw when a key is missing, so apply is never reached:
            // both keys change together or not at all.
            JSONObject jsonObject = new JSONObject(response);
            DeviceInfo.getPreferences(context).edit()
                    .putBoolean(Settings.KEY_CLOSE_ENABLE, jsonObject.getBoolean("closeEnable"))
                    .putString(ThemeConfig.KEY_BACKGROUND_COLOR,
                            jsonObject.getString("backgroundColor"))
                    .apply();
        } catch (JSONException e) {
            ErrorReporter.report(context, e);
        }
    }
}
