/*
 * Singleton entry point that keeps the activity last passed to newInstance and forwards calls to
 * TokenManager, DeviceInfo and AdCallback. newInstance must come first: it stores the activity and
 * runs token validation. showAd and hasAvailableAd check their inputs and the stored token, then
 * request an ad through AdCallback, differing only in the rewardMode flag. verifyToken and
 * setToken hand tokens to TokenManager. Bad input throws IllegalArgumentException instead of being
 * reported to a listener.
 */
package com.dallero.sdk.ADView;

import android.app.Activity;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ErrorReporter;
import com.dallero.sdk.data.response.token.TokenManager;

public class Dallero {

    /**
     * Shared by all callers; each newInstance call overwrites mBaseActivity, so every method acts
     * on the most recently passed activity.
     */
    private static Dallero instance = null;
    private Activity mBaseActivity;

    private Dallero() {
    }

    public static synchronized Dallero
    newInstance(Activity baseActivity) {


        if (baseActivity == null) {
            throw new IllegalArgumentException("activity must not null");
        }


        if (instance == null) {
            instance = new Dallero();
        }
        instance.mBaseActivity = baseActivity;
        // Token validation runs on every newInstance call, not just the first.
        instance.checkValidate(baseActivity);

        return instance;
    }

    public void setTestEnable(boolean enableTest) {
        DeviceInfo.setTestMode(mBaseActivity, enableTest);
    }

    public void verifyToken(final String token, final VerifyTokenListener listener) {
        if (mBaseActivity == null) {
            throw new IllegalArgumentException("context must not null." +
                    " check your context parameter passed in the #initialize method");
        }
        // Both null and the empty string are rejected; a whitespace-only token passes.
        if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("wrong token passed. " +
                    "check your token parameter passed in the verifyToken() method");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. " +
                    "check your listener parameter assed in the verifyToken() method.");
        }

        TokenManager.verifyToken(mBaseActivity, token, listener);
    }

    /**
     * Same as showAd except that the rewardMode flag passed on is true.
     */
    public void hasAvailableAd(String adUnitId, ADResultListener listener) {
        boolean canBeProcessed = validateInputs(mBaseActivity, adUnitId, listener);

        if (canBeProcessed) {
            createNewAd(adUnitId, true, listener);
        }
    }

    private void checkValidate(Activity activity) {
        TokenManager.validate(activity);
    }

    public void showAd(String adUnitId, ADResultListener listener) {
        boolean canBeProcessed = validateInputs(mBaseActivity, adUnitId, listener);
        if (canBeProcessed) {
            createNewAd(adUnitId, false, listener);
        }
    }

    /**
     * Checks in order the activity, the ad unit id, the listener and the stored token; any failure
     * throws, so the method returns true or does not return.
     */
    private boolean validateInputs(Activity context, String adUnitId, ADResultListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("activity must not null. " +
                    "check your activity parameter passed in the method.");
        }

        if (ErrorReporter.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId must not null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. " +
                    "check your listener parameter assed in the method.");
        }

        // Reads the token stored for this activity; an empty value stops the request before
        // AdCallback is called.
        if ("".equals(DeviceInfo.getToken(context))) {
            throw new IllegalArgumentException("token not set. please use setToken() method first");
        }

        return true;
    }

    /**
     * @param adUnitId   adUnitId
     * @param rewardMode true when called from hasAvailableAd,
     *                   false when called from showAd
     * @param listener   for receive AdResult
     */
    private void createNewAd(String adUnitId, boolean rewardMode,
                             ADResultListener listener) {


        // The shared AdCallback for this activity performs the request and receives the listener.
        AdCallback.getInstance(mBaseActivity).requestAd(adUnitId, rewardMode,
                listener);


    }

    public void setToken(String token) {
        // Only the empty string is rejected here; every other value is passed to
        // TokenManager.saveToken.
        if ("".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("token must not null.");
        }
        TokenManager.saveToken(mBaseActivity, token);
    }

    /**
     * Returns a hard-coded literal.
     */
    public String getDalleroVersion() {
        return "2.0.2";
    }
}
