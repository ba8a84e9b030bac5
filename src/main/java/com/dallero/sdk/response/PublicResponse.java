/*
 * Holds the common fields of a server reply (response code, message, date and time), parsed from
 * JSON and passed between components as a Parcelable. parseResponse fills a fresh object field by
 * field. The parcel constructor and writeToParcel must keep the same order: time, date, code,
 * message.
 */
package com.dallero.sdk.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallero.sdk.common.Logger;
import com.dallero.sdk.utils.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicResponse implements Parcelable {
    /**
     * Required by Parcelable so the framework can rebuild instances from a parcel written by
     * writeToParcel.
     */
    public static final Creator<PublicResponse> CREATOR = new Creator<PublicResponse>() {
        @Override
        public PublicResponse createFromParcel(Parcel in) {
            return new PublicResponse(in);
        }

        @Override
        public PublicResponse[] newArray(int size) {
            return new PublicResponse[size];
        }
    };
    private int responseCode;
    private String responseMessage;
    private String time;
    private String date;

    public PublicResponse() {
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one without the other shifts every
     * field.
     */
    protected PublicResponse(Parcel in) {
        time = in.readString();
        date = in.readString();
        responseCode = in.readInt();
        responseMessage = in.readString();
    }


    /**
     * Returns a new object and leaves this one untouched. The first "null" anywhere in the text is
     * removed, so a reply such as "null{...}" parses as "{...}". The response must not be null, or
     * replaceFirst throws before the try. Each key is read in its own try, so a missing key is
     * logged and reported while the others are still read, leaving that field at null or 0. Text
     * that is not a JSON object leaves every field at its default.
     */
    public PublicResponse parseResponse(Context context, String response) {
        PublicResponse publicResponse = new PublicResponse();
        response = response.replaceFirst("null", "");
        try {
            JSONObject jsonObject = new JSONObject(response);
            try {
                publicResponse.setTime(jsonObject.getString("time"));
            } catch (JSONException e) {
                Logger.log("<<<------ Exception on Ad : Error 11125 ------>>>", Log.WARN);
                ErrorReporter.report(context, e);
            }
            try {
                publicResponse.setDate(jsonObject.getString("date"));
            } catch (JSONException e) {
                Logger.log("<<<------ Exception on Ad : Error 11126 ------>>>", Log.WARN);
                ErrorReporter.report(context, e);
            }
            try {
                publicResponse.setResponseCode(jsonObject.getInt("responseCode"));
            } catch (JSONException e) {
                Logger.log("<<<------ Exception on Ad : Error 11127 ------>>>", Log.WARN);
                ErrorReporter.report(context, e);
            }
            try {
                publicResponse.setResponseMessage(jsonObject.getString("responseMessage"));
            } catch (JSONException e) {
                Logger.log("<<<------ Exception on Ad : Error 11128 ------>>>", Log.WARN);
                ErrorReporter.report(context, e);
            }


        } catch (JSONException e) {
            Logger.log("<<<------ Exception on Ad : Error 11129 ------>>>", Log.WARN);
            ErrorReporter.report(context, e);
        }
        return publicResponse;
    }


    /**
     * No file descriptors are written, so no content flags are returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    protected void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "PublicResponse{" +
                "time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(date);
        dest.writeInt(responseCode);
        dest.writeString(responseMessage);
    }
}
