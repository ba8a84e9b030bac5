/*
 * Tests showAd and hasAvailableAd against the Python server that AdServerStandIn starts fresh for
 * each test. show runs one request to its end and returns the ad taken from the intent that starts
 * ADView, so null means the ad screen was not opened. The listener records every result the SDK
 * reports, and requests() shows which server paths were called with which JSON bodies.
 */
package com.dallero.sdk.ADView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dallero.sdk.AdServerStandIn;
import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private AdServerStandIn server;
    private Activity activity;
    private Dallero dallero;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is saved before newInstance, so the entry point starts with it.
        DeviceInfo.setToken(activity, "demo-token");
        dallero = Dallero.newInstance(activity);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Runs showAd and waits until the request has ended.
     *
     * @return the ad that the ad screen was started with, null when it was not started
     */
    private AdData show(String unitCode) {
        dallero.showAd(unitCode, listener);
        AdServerStandIn.drainTasks();
        // A task started from the first task's result is queued after the first drain's marker
        // task, so a second drain waits for it too.
        AdServerStandIn.drainTasks();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must have been dismissed, or never shown, once the request has ended.
        assertTrue("the loading dialog is gone", loading == null || !loading.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(ADView.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("bundle").getParcelable("KEY_AD_OBJECT");
    }

    @Test
    public void showAdOpensTheAdScreenWithTheLoadedAd() {
        AdData ad = show("reward-video");

        assertEquals("spring-video", ad.getAdId());
        assertEquals(1, ad.getType());
        assertEquals(2, ad.getOrientation());
        assertEquals("http://localhost:8080/media/spring.mp4", ad.getVideoUrl());
        // Opening the ad screen reports nothing to the listener.
        assertTrue(listener.results.isEmpty());
        assertTrue(server.requests("api/v1/ad/load").get(0).contains("\"rewardMode\":false"));
    }

    @Test
    public void hasAvailableAdStoresTheAdAndALaterShowAdShowsTheStoredCopy() {
        dallero.hasAvailableAd("reward-web", listener);
        // hasAvailableAd answers through the listener and must not open the ad screen.
        AdServerStandIn.await(() -> !listener.results.isEmpty());
        assertEquals(List.of("adAvailable:Spring page"), listener.results);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests("api/v1/ad/load").get(0).contains("\"rewardMode\":true"));

        AdData stored = show("reward-web");
        assertEquals("spring-page", stored.getAdId());
        assertEquals(2, stored.getType());
        assertEquals("data:text/html,<h1>Spring page</h1>", stored.getPageUrl());
        assertEquals("Spring page", stored.getAdInfo());
        // Still one result: the later showAd reported nothing, and it showed the copy stored by
        // hasAvailableAd.
        assertEquals(1, listener.results.size());
    }

    @Test
    public void aCountGatedAdShowsOnEveryMultipleOfItsInterval() {
        // The first call for this unit only counts, and sends no load request.
        assertNull("the first sighting only counts", show("every-second"));
        assertTrue(server.requests("api/v1/ad/load").isEmpty());
        assertEquals("banner-page", show("every-second").getAdId());
        assertNull(show("every-second"));
        // Shown on the 2nd and 4th calls and skipped on the 3rd, so every second call shows the
        // ad.
        assertEquals("banner-page", show("every-second").getAdId());
        assertTrue(listener.results.isEmpty());
    }

    @Test
    public void aTimeGatedAdShowsWhenItsIntervalOfDaysHasPassedAcrossAMonthsEnd() throws Exception {
        server.close();
        // The --now option sets the server's clock; each new server gets the next moment in the
        // scenario.
        server = new AdServerStandIn("--now", "2026-02-28 12:00:00");
        assertNull("the first sighting only stores the date", show("once-a-day"));
        server.close();

        // The next calendar day, across the end of a month, is one whole day later, so the ad
        // shows.
        server = new AdServerStandIn("--now", "2026-03-01 12:00:05");
        assertEquals("daily-page", show("once-a-day").getAdId());
        // A second call on the same day is refused because the stored day was updated by the show
        // just before.
        assertNull("the stored date moved on to this day", show("once-a-day"));
        server.close();

        server = new AdServerStandIn("--now", "2026-03-04 09:30:00");
        // Three days later still shows: more days than the interval count as passed.
        assertEquals("more days than the interval", "daily-page", show("once-a-day").getAdId());
        assertTrue(listener.results.isEmpty());
    }

    @Test
    public void eachRefusalOfTheServerReachesTheListener() {
        assertNull(show("reward-pending"));
        assertNull(show("no-such-unit"));
        // The token changes only after the first two calls, so only the third call is refused for
        // its token.
        DeviceInfo.setToken(activity, "unknown-token");
        assertNull(show("reward-video"));
        // The property is read for each request; pointing it at a port where the connection fails
        // gives internalError. The next AdServerStandIn sets it again.
        System.setProperty("dallero.server", "http://127.0.0.1:1/");
        assertNull(show("reward-video"));

        // One result per refused call, in the order the calls were made.
        assertEquals(List.of("noAdReady", "noAdReady", "badTokenUsed", "internalError"),
                listener.results);
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK reports noInternetAccess before sending anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(show("reward-video"));

        assertEquals(List.of("noInternetAccess"), listener.results);
        assertTrue(server.requests("api/v1/ad/request").isEmpty());
    }

    @Test
    public void showAdRefusesMissingInputs() {
        // Missing input throws right away rather than reaching the listener: an empty unit, a null
        // listener, and an empty saved token.
        assertThrows(IllegalArgumentException.class, () -> dallero.showAd("", listener));
        assertThrows(IllegalArgumentException.class, () -> dallero.hasAvailableAd("reward-video", null));
        DeviceInfo.setToken(activity, "");
        assertThrows(IllegalArgumentException.class, () -> dallero.showAd("reward-video", listener));
    }
}
