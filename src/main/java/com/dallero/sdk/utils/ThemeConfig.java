package com.dallero.sdk.utils;

import android.content.Context;

/**
 * The ad screen's background colour that the server's initialize answer stored.
 */
public class ThemeConfig {
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    public static String getBackgroundColor(Context context) {
        return DeviceInfo.getPreferences(context).getString(KEY_BACKGROUND_COLOR, "#000000");
    }
}
