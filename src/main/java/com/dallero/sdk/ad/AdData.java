/*
 * Carries one ad from the load call's JSON answer to the ad screen through a Parcel, and out of
 * AdStore when a stored ad is rebuilt. parse takes the shared code, message, date and time from
 * PublicResponse's parsing, then reads the ad fields itself. The Parcel constructor and
 * writeToParcel must keep the same field order after the superclass part, because values are read
 * back in the order they were written.
 */
package com.dallero.sdk.ad;

import android.content.Context;
import android.os.Parcel;

import com.dallero.sdk.response.PublicResponse;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the load call answers it, handed to ADView in the launch intent.
 */
public class AdData extends PublicResponse {
    /**
     * Lets Android rebuild an AdData from a Parcel; super(in) reads the PublicResponse fields
     * before this class's own.
     */
    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };
    private String adId;
    private int type;
    private int orientation;
    private String videoUrl;
    private String pageUrl;
    private String adInfo;

    public AdData() {
    }

    /**
     * Used by AdStore.findAd to rebuild a stored ad; the shared response fields are not set here.
     */
    public AdData(String adId, int type, int orientation, String videoUrl, String pageUrl,
                  String adInfo) {
        this.adId = adId;
        this.type = type;
        this.orientation = orientation;
        this.videoUrl = videoUrl;
        this.pageUrl = pageUrl;
        this.adInfo = adInfo;
    }

    /**
     * Reads in exactly the order writeToParcel writes: adId, type, orientation, videoUrl, pageUrl,
     * adInfo. Reordering either side shifts every later value.
     */
    protected AdData(Parcel in) {
        super(in);
        adId = in.readString();
        type = in.readInt();
        orientation = in.readInt();
        videoUrl = in.readString();
        pageUrl = in.readString();
        adInfo = in.readString();
    }

    /**
     * The answer's code and message come from parseResponse; missing ad fields stay empty.
     */
    public AdData parse(Context context, String response) {
        PublicResponse publicResponse = parseResponse(context, response);
        AdData adData = new AdData();
        // A fresh AdData is filled instead of this one, so parse can be called on a throwaway
        // instance, as RewardAdLauncher does.
        adData.setTime(publicResponse.getTime());
        adData.setDate(publicResponse.getDate());
        adData.setResponseCode(publicResponse.getResponseCode());
        adData.setResponseMessage(publicResponse.getResponseMessage());
        try {
            // optString gives an empty string and optInt gives 0 for a missing key, so an answer
            // without ad fields still yields an AdData that carries the response code. A body that
            // is not a JSON object is reported, and the result then holds only the shared fields.
            JSONObject jsonObject = new JSONObject(response.replaceFirst("null", ""));
            adData.adId = jsonObject.optString("adId");
            adData.type = jsonObject.optInt("type");
            adData.orientation = jsonObject.optInt("orientation");
            adData.videoUrl = jsonObject.optString("videoUrl");
            adData.pageUrl = jsonObject.optString("pageUrl");
            adData.adInfo = jsonObject.optString("adInfo");
        } catch (JSONException e) {
            ErrorReporter.report(context, e);
        }
        return adData;
    }

    public String getAdId() {
        return adId;
    }

    public int getType() {
        return type;
    }

    /**
     * @return 0 when none was given, else Configuration's portrait (1) or landscape (2)
     */
    public int getOrientation() {
        return orientation;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getAdInfo() {
        return adInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(adId);
        dest.writeInt(type);
        dest.writeInt(orientation);
        dest.writeString(videoUrl);
        dest.writeString(pageUrl);
        dest.writeString(adInfo);
    }
}
