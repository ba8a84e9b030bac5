package com.dallero.sdk.common;

import android.content.Context;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ad.AdRecord;
import com.dallero.sdk.ad.AdRequester;
import com.dallero.sdk.response.LoadingIndicator;

/**
 * Process-wide link between a request and the host's listener. It keeps the context it was last
 * given, which must be an Activity for the loading dialog and for starting the ad screen.
 */
public class AdCallback implements ADResultListener {

    private static AdCallback instance = null;
    private Context context;
    private ADResultListener listener;
    private AdRecord adRecord;
    private boolean active;

    private AdCallback() {
    }

    public static synchronized AdCallback getInstance(Context context) {
        if (instance == null) {
            instance = new AdCallback();
        }
        instance.context = context;
        return instance;
    }

    /**
     * @param rewardMode true for hasAvailableAd: the ad is stored and reported instead of shown
     */
    public void requestAd(String unitId, boolean rewardMode, ADResultListener listener) {
        this.listener = listener;
        new AdRequester(context, unitId, listener, rewardMode, this).requestAd();
    }

    @Override
    public void onResult(ADResult result) {
        setLoading(false);
        listener.onResult(result);
    }

    @Override
    public void onResultWithData(ADResult result, String adInfo) {
        setLoading(false);
        listener.onResultWithData(result, adInfo);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            LoadingIndicator.show(context);
        } else {
            LoadingIndicator.hide();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAdRecord(AdRecord adRecord) {
        this.adRecord = adRecord;
    }

    public Settings getSettings() {
        return new Settings(context);
    }
}
