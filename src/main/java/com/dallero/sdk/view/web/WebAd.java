/*
 * Shows an ad's web page full size in a RelativeLayout, with a Close button above it. The
 * constructor requests the orientation first, then builds a WebView with JavaScript on and a
 * client that reports each finished page load to the WebFinishListener set at that moment, and
 * loads the ad's page URL last. The two static helpers take the activity and panel as arguments,
 * so they work for any RelativeLayout, not only this one.
 */
package com.dallero.sdk.view.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.common.AdCallback;

/**
 * The web panel: the ad's page with a Close button that finishes the ad screen.
 */
public class WebAd extends RelativeLayout {
    private final WebView webView;
    private final int orientation;
    private WebFinishListener webFinishListener;

    public WebAd(Activity activity, int orientation, AdData adData, AdCallback callback) {
        super(activity);
        this.orientation = applyOrientation(activity, orientation);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The listener may still be null if a page finishes before setOnWebFinishListener
                // is called; that event is then dropped, not replayed. A page that reports
                // finishing twice calls the listener twice.
                if (webFinishListener != null) {
                    webFinishListener.onWebFinished();
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // RelativeLayout draws children in the order they were added, so the button added after
        // the WebView sits on top of the page.
        addCloseButton(this, activity);
        // Loading comes after setWebViewClient, so the first page finish already reaches the
        // client above.
        webView.loadUrl(adData.getPageUrl());
    }

    /**
     * Asks the activity for the given orientation (Configuration's 1 portrait, 2 landscape).
     *
     * @return the given orientation, or the screen's current one when 0 (none) was given
     */
    public static int applyOrientation(Activity activity, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Any other value, including 0, requests nothing and returns the resources' current
            // orientation, 1 or 2, so getOrientation never reports 0.
            return activity.getResources().getConfiguration().orientation;
        }
        return orientation;
    }

    /**
     * Adds a Close button at the panel's top right that finishes the activity.
     */
    public static void addCloseButton(RelativeLayout panel, final Activity activity) {
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing is all the button does; the panel and its listener are not told.
                activity.finish();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        panel.addView(close, params);
    }

    public WebView getWebView() {
        return webView;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOnWebFinishListener(WebFinishListener webFinishListener) {
        this.webFinishListener = webFinishListener;
    }
}
