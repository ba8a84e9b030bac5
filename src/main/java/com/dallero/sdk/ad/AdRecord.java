package com.dallero.sdk.ad;

import android.content.Context;

import com.dallero.sdk.response.PublicResponse;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an ad request, and the local frequency record of a gated ad. A stored
 * record's date holds its date and time joined by three spaces.
 */
public class AdRecord extends PublicResponse {
    private String unitCode;
    private String adId;
    private String adType;
    private String interval;
    private boolean timeBased;
    private int showCount;

    public AdRecord() {
    }

    public AdRecord(String adId, int showCount, String date) {
        this.adId = adId;
        this.showCount = showCount;
        setDate(date);
    }

    /**
     * Missing fields stay empty, so a record without an adType is gated.
     */
    public AdRecord parse(Context context, String response) {
        PublicResponse publicResponse = parseResponse(context, response);
        AdRecord adRecord = new AdRecord();
        adRecord.setDate(publicResponse.getDate());
        adRecord.setTime(publicResponse.getTime());
        try {
            JSONObject jsonObject = new JSONObject(response.replaceFirst("null", ""));
            adRecord.unitCode = jsonObject.optString("unitCode");
            adRecord.adId = jsonObject.optString("adId");
            adRecord.adType = jsonObject.optString("adType");
            adRecord.interval = jsonObject.optString("interval");
            adRecord.timeBased = jsonObject.optBoolean("timeBased");
        } catch (JSONException e) {
            ErrorReporter.report(context, e);
        }
        return adRecord;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    public String getInterval() {
        return interval;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }
}
