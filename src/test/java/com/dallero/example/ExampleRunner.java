/*
 * Runs ExampleActivity under Robolectric against the server that the dallero.server property
 * names, and then acts for the Android system. It waits for the intent the SDK starts, builds
 * ADView from that intent and moves the main looper's clock forward. The ad's type picks the last
 * step: for type 1 the registered 5 000 ms clip is played to its end, otherwise the web client's
 * onPageFinished is called directly. describe prints the screen's panels after each step.
 */
package com.dallero.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.AdServerStandIn;
import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.view.web.WebAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Runs ExampleActivity against the server that dallero.server names, playing the Android system's
 * part: it starts the ad screen from the SDK's intent, plays the video and finishes the page load.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    private static final int VIDEO_MILLIS = 5_000;

    @Test
    public void run() {
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // A one-element array lets the lambda below store the intent, since a lambda can't assign
        // a local variable.
        Intent[] started = new Intent[1];
        try {
            // await idles the main looper so the SDK's replies are delivered, and throws
            // AssertionError after ten seconds, which is reported here as the screen not being
            // started.
            AdServerStandIn.await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        } catch (AssertionError timedOut) {
            System.out.println("the ad screen was not started");
            return;
        }
        AdData ad = started[0].getBundleExtra("bundle").getParcelable("KEY_AD_OBJECT");
        System.out.println("ad screen started with ad " + ad.getAdId() + ", type " + ad.getType());
        // The clip is registered before ADView is set up, so the video panel's player finds a 5
        // 000 ms clip at the ad's URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getVideoUrl()),
                new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
        ADView screen = Robolectric.buildActivity(ADView.class, started[0]).setup().get();
        // Idling for 0 ms runs what setup posted without moving the clock.
        idleFor(0);
        describe(screen);
        if (ad.getType() == 1) {
            // Moving the clock by the clip's length lets playback reach its end.
            idleFor(VIDEO_MILLIS);
            System.out.println("the video ended");
            describe(screen);
        } else {
            WebView page = screen.getWebLayout().getWebView();
            // Robolectric doesn't load pages, so the page finish is reported by hand; this is what
            // makes WebAd tell its listener.
            shadowOf(page).getWebViewClient().onPageFinished(page, ad.getPageUrl());
            System.out.println("the page finished loading");
            describe(screen);
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void describe(ADView screen) {
        // The first child of the content view is the container holding the panels.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String orientation = switch (screen.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> "landscape";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> "portrait";
            default -> "none";
        };
        // The mask drops the alpha byte: 0xFF1E3A5F & 0xFFFFFF is 0x1E3A5F, printed as #1E3A5F.
        System.out.printf("ad screen: background #%06X, orientation asked: %s%n",
                ((ColorDrawable) root.getBackground()).getColor() & 0xFFFFFF, orientation);
        for (int i = 0; i < root.getChildCount(); i++) {
            ViewGroup panel = (ViewGroup) root.getChildAt(i);
            StringBuilder line = new StringBuilder("  panel " + panel.getClass().getSimpleName());
            if (panel instanceof WebAd) {
                // This is the last URL passed to the panel's WebView through loadUrl.
                line.append(" showing ").append(shadowOf(((WebAd) panel).getWebView()).getLastLoadedUrl());
            }
            for (int j = 0; j < panel.getChildCount(); j++) {
                View child = panel.getChildAt(j);
                if (child instanceof Button) {
                    line.append(" with a button '").append(((Button) child).getText()).append("'");
                }
            }
            System.out.println(line);
        }
    }
}
