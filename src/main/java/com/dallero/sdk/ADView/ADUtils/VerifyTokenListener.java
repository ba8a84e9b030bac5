package com.dallero.sdk.ADView.ADUtils;

/**
 * Receives the server's answer to verifyToken. No network or no answer counts as not valid.
 */
public interface VerifyTokenListener {

    void onResult(boolean valid);
}
