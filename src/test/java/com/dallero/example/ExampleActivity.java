/*
 * Shows how a host screen uses the SDK: it creates the entry point, saves a token, turns test mode
 * on, checks the token and asks whether the unit has an ad. Only an availability answer that comes
 * with data leads to showAd for the same unit. Every answer is printed, prefixed with the name of
 * the call that produced it.
 */
package com.dallero.example;

import android.app.Activity;
import android.os.Bundle;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.Dallero;

/**
 * A host app's screen: sets the SDK up, asks whether an ad is available, then shows it. The token
 * and the ad unit come from the system properties example.token and example.unit.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = System.getProperty("example.token", "demo-token");
        final String unit = System.getProperty("example.unit", "reward-video");

        final Dallero dallero = Dallero.newInstance(this);
        dallero.setToken(token);
        dallero.setTestEnable(true);
        // The answer arrives later through the lambda, and nothing after this line waits for it.
        dallero.verifyToken(token, valid -> System.out.println("verifyToken: " + valid));
        dallero.hasAvailableAd(unit, new PrintingListener("hasAvailableAd") {
            @Override
            public void onResultWithData(ADResult result, String adInfo) {
                super.onResultWithData(result, adInfo);
                // Only a result delivered with ad info reaches this call; a result sent through
                // onResult is just printed, and the ad is not shown.
                dallero.showAd(unit, new PrintingListener("showAd"));
            }
        });
    }

    private static class PrintingListener implements ADResultListener {
        private final String call;

        PrintingListener(String call) {
            this.call = call;
        }

        @Override
        public void onResult(ADResult result) {
            System.out.println(call + ": " + result);
        }

        @Override
        public void onResultWithData(ADResult result, String adInfo) {
            System.out.println(call + ": " + result + " (" + adInfo + ")");
        }
    }
}
