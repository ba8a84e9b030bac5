/*
 * Turns an AdData reply into an outcome: launch the ad screen, return the data in test mode, or
 * report an error result through adCallback. handleAdResult is the entry point. It checks for a
 * response message, sends code 2002 straight to an ad already held in AdStore, and then maps the
 * server code to a response type for handleAdResponse. Types 3 and 4 end in an error result, and
 * only type 2 leads to launching or, in test mode, saving the ad.
 */
package com.dallero.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.common.Logger;
import com.dallero.sdk.utils.AdStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class AdResponseHandler {

    /**
     * Reports errors for a response type and leaves type 2 to the caller. A type-4 code other than
     * 4001, 4002 or 4003, or any other type, reports nothing.
     */
    private static void handleAdResponse(Context context, int responseCode, int responseType,
                                         boolean testMode, AdCallback adCallback,
                                         AdData adObject) {

        switch (responseType) {
            case 2:
                break;
            case 3:
                adCallback.onResult(ADResult.internalError);
                Logger.logResult("Internal response result", Log.DEBUG);
                break;
            case 4:
                if (responseCode == 4001) {
                    adCallback.onResult(ADResult.badTokenUsed);
                    Logger.logResult("Bad token response result", Log.DEBUG);
                } else if (responseCode == 4002) {
                    adCallback.onResult(ADResult.noAdReady);
                    Logger.logResult("no ad available result", Log.DEBUG);
                } else if (responseCode == 4003) {
                    adCallback.onResult(ADResult.noAdReady);
                    Logger.logResult("no ad ready result", Log.DEBUG);
                }
                break;
        }
    }

    /**
     * Starts ADView with the ad parcelled under "KEY_AD_OBJECT" inside a bundle stored as the
     * "bundle" extra; the screen must read it back by those keys.
     */
    private static void launchAdActivity(Context context, AdData adObject) {
        Intent intent = new Intent(context, ADView.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", adObject);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    static void handleAdResult(Context context, AdData adObject, int responseCode,
                               boolean testMode, AdCallback adCallback) {

        // A missing message marks an empty or unparsed reply, so nothing else in the object is
        // read.
        if (adObject.getResponseMessage() == null) {
            adCallback.onResult(ADResult.internalError);
            return;
        }
        AdStore adStore = new AdStore(context);

        int serverCode = adObject.getResponseCode();
        if (serverCode == 2002) {
            // show the ad already stored for this id
            launchAdActivity(context, adStore.findAd(adObject.getAdId()));
            return;
        }
        int responseType = ErrorCodes.serverResponseType(serverCode);
        handleAdResponse(context, serverCode, responseType, testMode, adCallback, adObject);
        if (responseType == 2) {
            // In test mode the ad is saved with the current local time and handed back as data
            // instead of being shown.
            if (testMode) {
                DateFormat dateFormat = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
                String dateTime = dateFormat.format(new Date());
                adStore.saveAd(adObject, dateTime, adObject.getAdId());
                adCallback.setLoading(false);
                adCallback.onResultWithData(ADResult.adAvailable, adObject.getAdInfo());
                Logger.logResult("Success response result", Log.DEBUG);
                return;
            }
            launchAdActivity(context, adObject);
        }
    }
}
