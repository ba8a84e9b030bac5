/*
 * Tests the setup side of Dallero against the Python server: newInstance sends an initialize
 * request when a token is already saved, setToken saves the token and initializes with it, and an
 * accepted token stores the settings the server returns (background colour, close flag).
 * verifyToken answers through a callback, and without network it answers false with nothing sent.
 * The last test calls PublicResponse.parseResponse directly on raw strings.
 */
package com.dallero.sdk.ADView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dallero.sdk.AdServerStandIn;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.response.PublicResponse;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ThemeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalleroSetupTest {
    private AdServerStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private List<Boolean> verify(Dallero dallero, String token) {
        List<Boolean> answers = new ArrayList<>();
        // answers::add is the callback; await below keeps idling the looper until it has been
        // called.
        dallero.verifyToken(token, answers::add);
        AdServerStandIn.await(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void newInstanceInitializesWithTheSavedTokenAndStoresTheSettings() {
        DeviceInfo.setToken(activity, "demo-token");
        Dallero.newInstance(activity);
        // Draining lets the initialize request finish before the server's log is read.
        AdServerStandIn.drainTasks();

        assertEquals(1, server.requests("api/v1/initialize").size());
        assertTrue(server.requests("api/v1/initialize").get(0).contains("\"token\":\"demo-token\""));
        assertEquals("#1E3A5F", ThemeConfig.getBackgroundColor(activity));
        // The close flag and the colour come from the server's reply to initialize.
        assertTrue(AdCallback.getInstance(activity).getSettings().isCloseEnable());
    }

    @Test
    public void newInstanceWithoutSavedTokenSendsNothingAndRefusesNull() {
        // With no token saved, newInstance sends no initialize request.
        Dallero.newInstance(activity);
        AdServerStandIn.drainTasks();
        assertTrue(server.requests("api/v1/initialize").isEmpty());
        assertThrows(IllegalArgumentException.class, () -> Dallero.newInstance(null));
    }

    @Test
    public void setTokenSavesTheTokenAndInitializesWithIt() {
        Dallero.newInstance(activity).setToken("plain-token");
        AdServerStandIn.drainTasks();

        assertEquals("plain-token", DeviceInfo.getToken(activity));
        // The test expects "#000000" for this token, the same value as when the token is refused.
        assertEquals("#000000", ThemeConfig.getBackgroundColor(activity));
        assertEquals(1, server.requests("api/v1/initialize").size());
        // An empty token is refused by throwing, not by a server call.
        assertThrows(IllegalArgumentException.class, () -> Dallero.newInstance(activity).setToken(""));
    }

    @Test
    public void aRefusedTokenStoresNoSettings() {
        Dallero.newInstance(activity).setToken("unknown-token");
        AdServerStandIn.drainTasks();

        assertEquals(1, server.requests("api/v1/initialize").size());
        assertEquals("#000000", ThemeConfig.getBackgroundColor(activity));
        // A refused token leaves the close flag off and the colour at "#000000".
        assertFalse(AdCallback.getInstance(activity).getSettings().isCloseEnable());
    }

    @Test
    public void verifyTokenTellsWhetherTheServerKnowsTheToken() {
        Dallero dallero = Dallero.newInstance(activity);
        assertEquals(List.of(true), verify(dallero, "demo-token"));
        assertEquals(List.of(false), verify(dallero, "unknown-token"));
        // An empty token and a null callback both throw before any request is made.
        assertThrows(IllegalArgumentException.class, () -> dallero.verifyToken("", valid -> { }));
        assertThrows(IllegalArgumentException.class, () -> dallero.verifyToken("demo-token", null));
    }

    @Test
    public void withoutNetworkVerifyTokenAnswersFalseAndInitializeSendsNothing() {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Dallero dallero = Dallero.newInstance(activity);
        dallero.setToken("demo-token");

        assertEquals(List.of(false), verify(dallero, "demo-token"));
        // Draining first makes sure any request the SDK might send has been sent before the log is
        // checked.
        AdServerStandIn.drainTasks();
        assertTrue(server.requests("api/v1/token/verify").isEmpty());
        assertTrue(server.requests("api/v1/initialize").isEmpty());
    }

    @Test
    public void setTestEnableTravelsInEveryAdRequest() {
        Dallero dallero = Dallero.newInstance(activity);
        dallero.setToken("demo-token");
        dallero.setTestEnable(true);
        dallero.showAd("every-second", new RecordingListener());
        // Waiting for the first request before turning test mode off makes sure the first body was
        // built while the flag was on.
        AdServerStandIn.await(() -> !server.requests("api/v1/ad/request").isEmpty());
        dallero.setTestEnable(false);
        dallero.showAd("every-second", new RecordingListener());
        AdServerStandIn.await(() -> server.requests("api/v1/ad/request").size() == 2);

        assertTrue(server.requests("api/v1/ad/request").get(0).contains("\"isTestMode\":true"));
        // Each request carries the flag as it was when that request was made.
        assertTrue(server.requests("api/v1/ad/request").get(1).contains("\"isTestMode\":false"));
    }

    @Test
    public void parseResponseLeavesMissingKeysAtTheirDefaults() {
        // The text before the JSON object is tolerated: code and date are read, and keys that are
        // absent stay null.
        PublicResponse partial = new PublicResponse()
                .parseResponse(activity, "null{\"responseCode\":4001,\"date\":\"2026-03-01\"}");
        assertEquals(4001, partial.getResponseCode());
        assertEquals("2026-03-01", partial.getDate());
        assertNull(partial.getTime());
        assertNull(partial.getResponseMessage());

        // A string that is not JSON gives a response with code 0 and null fields instead of an
        // exception.
        PublicResponse broken = new PublicResponse().parseResponse(activity, "not json");
        assertEquals(0, broken.getResponseCode());
        assertNull(broken.getDate());
    }
}
