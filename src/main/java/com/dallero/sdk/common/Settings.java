/*
 * Reads the close-button flag that InitResponseHandler writes into the SDK preferences under
 * KEY_CLOSE_ENABLE; it reads false until a successful initialize answer stores it.
 */
package com.dallero.sdk.common;

import android.content.Context;

import com.dallero.sdk.utils.DeviceInfo;

/**
 * The settings that the server's initialize answer stored.
 */
public class Settings {
    public static final String KEY_CLOSE_ENABLE = "closeEnable";
    private final Context context;

    Settings(Context context) {
        this.context = context;
    }

    public boolean isCloseEnable() {
        return DeviceInfo.getPreferences(context).getBoolean(KEY_CLOSE_ENABLE, false);
    }
}
