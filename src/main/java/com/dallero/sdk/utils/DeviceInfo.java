package com.dallero.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * What every ad request tells about this device. All SDK state lives in one preferences file.
 */
public class DeviceInfo {
    private static final String PREFERENCES = "dallero_sdk";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TEST_MODE = "isTestMode";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved token, "" when none was saved
     */
    public static String getToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static boolean isTestMode(Context context) {
        return getPreferences(context).getBoolean(KEY_TEST_MODE, false);
    }

    public static void setTestMode(Context context, boolean testMode) {
        getPreferences(context).edit().putBoolean(KEY_TEST_MODE, testMode).apply();
    }

    /**
     * @return a number made from ANDROID_ID, 0 when the device has none
     */
    public static int getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? 0 : androidId.hashCode();
    }

    public static double getLatitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * @return the last known network location, null without one or without the permission
     */
    private static Location getLastLocation(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
