/*
 * Requests an ad for one unit code and decides whether to show it. requestAd checks connectivity,
 * then FetchTask shows a loading indicator, posts the body from buildRequestBody on a background
 * thread and, back on the UI thread, parses the reply into an AdRecord for processAd. Reward ads
 * go to a RewardAdLauncher. Other ads are throttled through the local AdStore, either by elapsed
 * time or by a show counter, and adCallback is told to stop loading when nothing is launched.
 * Results flow out through adCallback, which is also handed to the reward launcher.
 */
package com.dallero.sdk.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADResultListener.ADResult;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.common.Logger;
import com.dallero.sdk.network.http.HttpSender;
import com.dallero.sdk.network.http.NetworkChecker;
import com.dallero.sdk.network.http.NetworkListener;
import com.dallero.sdk.response.LoadingIndicator;
import com.dallero.sdk.network.response.endpoint.UrlBuilder;
import com.dallero.sdk.utils.AdStore;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ErrorReporter;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class handle ad requesting life cycle
 */
public class AdRequester {

    private Context context;
    private String unitCode;
    private ADResultListener listener;
    /**
     * Forwarded only to the launcher built for reward ads; the throttled paths never set it.
     */
    private boolean rewardMode;
    /**
     * Receives the parsed record, the loading state and the results the requester reports.
     */
    private AdCallback adCallback;

    public AdRequester(Context context, String unitCode, ADResultListener listener,
                       boolean rewardMode, AdCallback callback) {
        this.context = context;
        this.unitCode = unitCode;
        this.listener = listener;
        this.rewardMode = rewardMode;
        this.adCallback = callback;

    }

    /**
     * Parses a date split on dashes into year, month and day, and a time split on colons into
     * hour, minute and second. The month is shifted down by one because Calendar months start at
     * 0. Fields not set, such as milliseconds, keep the current instant's values, and a part that
     * is missing or not numeric throws.
     */
    private Date convertDate(String date, String time) {
        String[] dateParts = date.split("-");
        String[] timeParts = time.split(":");

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
        c.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
        c.set(Calendar.HOUR, Integer.parseInt(timeParts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        c.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));

        return c.getTime();
    }

    /**
     * Builds the JSON body for an ad request from the unit code and device values read through
     * DeviceInfo. The object is created before any put, so if a put throws, the error is logged
     * and reported and the object is returned holding only the fields added so far.
     */
    static JSONObject buildRequestBody(Context context, String unitCode) {

        String token = DeviceInfo.getToken(context);
        int deviceId = DeviceInfo.getDeviceId(context);
        boolean isInTestMode = DeviceInfo.isTestMode(context);
        JSONObject jsonObject = null;
        try {
            // create a JSONObject
            jsonObject = new JSONObject();
            jsonObject.put("unitCode", unitCode);
            jsonObject.put("token", token);
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("isTestMode", isInTestMode);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("sdkVersion", "2.0.2");
            jsonObject.put("lat", DeviceInfo.getLatitude(context));
            jsonObject.put("lon", DeviceInfo.getLongitude(context));
        } catch (JSONException e) {
            Logger.log("<<<------ Exception on Ad : Error 11114 ------>>>", Log.WARN);
            ErrorReporter.report(context, e);
        } catch (Exception e) {
            Logger.log("<<<------ Exception on Ad : Error 15101 ------>>>", Log.WARN);
            ErrorReporter.report(context, e);
        }
        return jsonObject;
    }

    /**
     * Hands the record to adCallback first, then picks a path by ad type. Reward ads always load.
     * Any other ad is looked up by id in AdStore, and the first sighting only stores it with a
     * show count of 1 and ends loading without showing anything.
     */
    private void processAd(AdRecord adRecord) {
        adCallback.setAdRecord(adRecord);
        if (AdType.REWARD.equals(adRecord.getAdType())) {
            RewardAdLauncher launcher = new RewardAdLauncher(context, adRecord.getAdId(), listener);
            launcher.setRewardMode(rewardMode);
            launcher.setCallback(adCallback);
            launcher.loadAd(adRecord.getAdId());
        } else {
            /** check local database */
            AdStore adStore = new AdStore(context);
            AdRecord storedRecord = adStore.findRecord(adRecord.getAdId());
            if (storedRecord == null) {
                adRecord.setShowCount(1);
                adStore.insertRecord(adRecord);
                adCallback.setLoading(false);
            } else {
                // The interval arrives as text, so a non-numeric value throws
                // NumberFormatException here.
                int interval = Integer.parseInt(adRecord.getInterval());
                Logger.log("interval-->" + interval, Log.DEBUG);

                if (adRecord.isTimeBased()) {
                    String adDate = storedRecord.getDate();
                    // Stored values hold date and time joined by three spaces, the same separator
                    // used when the date is written back below.
                    String[] dt = adDate.split("   ");
                    String date = dt[0];
                    String time = dt[1];

                    String serverDate = adRecord.getDate();
                    String serverTime = adRecord.getTime();
                    int diff = ErrorReporter.diffBetween(convertDate(date, time),
                            convertDate(serverDate, serverTime));

                    // The ad loads once at least the interval has passed. The stored date moves
                    // forward only then.
                    if (diff >= interval) {
                        String dateTime = serverDate + "   " + serverTime;
                        adStore.updateDate(dateTime, adRecord.getUnitCode(), adRecord.getAdType(),
                                storedRecord.getAdId(), adRecord.isTimeBased());
                        RewardAdLauncher adLauncher = new RewardAdLauncher(context,
                                adRecord.getAdId(), listener);
                        adLauncher.loadAd(adRecord.getAdId());
                    } else {
                        adCallback.setLoading(false);
                    }
                } else {
                    // In count mode the count is bumped and saved on every request, and the ad
                    // loads only when the new count is a multiple of the interval. With interval 3
                    // and a stored count of 2, the count becomes 3, 3 % 3 is 0 and the ad loads;
                    // the next request makes 4, gives 1 and only ends loading. An interval of 0
                    // throws ArithmeticException here.
                    int currentCount = storedRecord.getShowCount();
                    currentCount++;
                    int mod = currentCount % interval;
                    adStore.updateCount(currentCount, adRecord.getUnitCode(), adRecord.getAdType(),
                            storedRecord.getAdId(), adRecord.isTimeBased());
                    if (mod == 0) {
                        RewardAdLauncher adLauncher = new RewardAdLauncher(context,
                                adRecord.getAdId(), listener);

                        adLauncher.loadAd(adRecord.getAdId());
                    } else {
                        adCallback.setLoading(false);
                    }
                }
            }
        }
    }

    /**
     * The connectivity listener either starts a FetchTask or reports noInternetAccess without
     * making any request.
     */
    public void requestAd() {
        NetworkChecker.checkConnection(context, new NetworkListener() {
            @Override
            public void onStatus(int networkStatus) {
                if (networkStatus == NetworkChecker.CONNECTED) {
                    new FetchTask().execute();
                } else {
                    adCallback.onResult(ADResult.noInternetAccess);
                }
            }
        });
    }

    /**
     * An inner class, so it can read the requester's context, unit code and callback; building and
     * posting run off the UI thread, while the indicator and result handling run on it.
     */
    class FetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingIndicator.show(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonObject = buildRequestBody(context, unitCode);
            return HttpSender.post(context, jsonObject,
                    UrlBuilder.getAdRequestUrl(context));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null from HttpSender.post is treated as a failed request and reported as
            // internalError.
            if (result == null) {
                adCallback.onResult(ADResult.internalError);
                Logger.log("<<<------ Exception on Ad : Error 231 ------>>>",
                        Log.WARN);
            } else {
                AdRecord adRecord = new AdRecord().parse(context, result);
                processAd(adRecord);
            }
        }
    }
}
