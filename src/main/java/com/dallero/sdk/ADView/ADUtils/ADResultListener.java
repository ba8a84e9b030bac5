package com.dallero.sdk.ADView.ADUtils;

/**
 * Receives the outcome of showAd and hasAvailableAd.
 */
public interface ADResultListener {

    enum ADResult {
        adAvailable, noAdReady, badTokenUsed, internalError, noInternetAccess
    }

    void onResult(ADResult result);

    /**
     * adInfo is the server's description of the ad that hasAvailableAd stored.
     */
    void onResultWithData(ADResult result, String adInfo);
}
