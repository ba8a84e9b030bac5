/*
 * Posts one load request on a background thread and turns the answer into an AdData for
 * AdResponseHandler. The request body carries the saved token, the host package, the ad id and the
 * reward flag. Both the body and the handler read rewardMode, so it must be set before loadAd. The
 * callback defaults to the process-wide AdCallback and can be replaced with setCallback before
 * loading.
 */
package com.dallero.sdk.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.network.http.HttpSender;
import com.dallero.sdk.network.response.endpoint.UrlBuilder;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one ad and hands the answer to AdResponseHandler. In reward mode (hasAvailableAd) the ad is
 * stored and reported instead of shown.
 */
public class RewardAdLauncher {

    private final Context context;
    private boolean rewardMode;
    private AdCallback callback;

    public RewardAdLauncher(Context context, String adId, ADResultListener listener) {
        this.context = context;
        this.callback = AdCallback.getInstance(context);
    }

    public void setRewardMode(boolean rewardMode) {
        this.rewardMode = rewardMode;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * The loading dialog ends when the answer arrives, whatever it holds.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadAd(final String adId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpSender.post(context, buildLoadBody(adId),
                        UrlBuilder.getUrl(context, "api/v1/ad/load"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // HttpSender returns null on any network or HTTP failure. The default AdCallback's
                // onResult hides the loading dialog itself before it passes internalError to the
                // listener.
                if (result == null) {
                    callback.onResult(ADResult.internalError);
                    return;
                }
                callback.setLoading(false);
                // parse is called on a new empty instance only to get a filled AdData; its
                // response code decides the handler's path.
                AdData adData = new AdData().parse(context, result);
                AdResponseHandler.handleAdResult(context, adData, adData.getResponseCode(),
                        rewardMode, callback);
            }
        }.execute();
    }

    private JSONObject buildLoadBody(String adId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", DeviceInfo.getToken(context));
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("adId", adId);
            // Sent as a JSON boolean; the same flag goes to AdResponseHandler.
            jsonObject.put("rewardMode", rewardMode);
        } catch (JSONException e) {
            ErrorReporter.report(context, e);
        }
        return jsonObject;
    }
}
