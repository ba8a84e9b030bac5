/*
 * Tests ADView, the activity that shows an ad as panels inside one container. launch stores the
 * close flag and background colour in the SDK's preferences, registers a 10 000 ms clip for the
 * video URL and starts ADView from an intent carrying the ad in its bundle. The tests then drive
 * the activity lifecycle and the main looper's clock. Type 1 starts with a VideoAd panel that
 * gives way to a WebAd when the clip ends; type 2 shows no panel until its WebAd's page reports it
 * has finished.
 */
package com.dallero.sdk.ADView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.common.Settings;
import com.dallero.sdk.utils.DeviceInfo;
import com.dallero.sdk.utils.ThemeConfig;
import com.dallero.sdk.view.video.VideoAd;
import com.dallero.sdk.view.web.WebAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADViewTest {
    private static final String VIDEO_URL = "http://localhost:8080/media/spring.mp4";
    private static final String PAGE_URL = "data:text/html,<h1>Spring sale</h1>";

    /**
     * Starts ADView as AdResponseHandler does, with the ad in the intent's bundle.
     */
    private static ActivityController<ADView> launch(int type, int orientation, boolean closeEnable) {
        // commit writes synchronously, so both values are stored before ADView reads them during
        // setup.
        DeviceInfo.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.KEY_CLOSE_ENABLE, closeEnable)
                .putString(ThemeConfig.KEY_BACKGROUND_COLOR, "#1E3A5F").commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT",
                new AdData("spring-video", type, orientation, VIDEO_URL, PAGE_URL, "Spring sale"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADView.class)
                .putExtra("bundle", bundle);
        ActivityController<ADView> controller = Robolectric.buildActivity(ADView.class, intent).setup();
        // Runs what setup posted, such as starting playback, before the test looks at the panels.
        idleFor(0);
        return controller;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ViewGroup panels(ADView activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Button closeButton(ViewGroup panel) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof Button && "Close".contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        return null;
    }

    @Test
    public void theVideoPanelPlaysKeepsPlayingOnRotationAndShowsCloseOnlyWhenTheFlagIsOn() {
        ActivityController<ADView> controller = launch(1, 2, true);
        ADView activity = controller.get();
        VideoAd video = (VideoAd) panels(activity).getChildAt(0);

        assertEquals(1, panels(activity).getChildCount());
        assertTrue(video.getMediaPlayer().isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getRequestedOrientation());
        // The stored "#1E3A5F" is expected back with full alpha, so 0xFF1E3A5F.
        assertEquals(0xFF1E3A5F, ((ColorDrawable) panels(activity).getBackground()).getColor());

        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same activity and panel are expected after the change, so ADView must handle the
        // rotation itself rather than be recreated, and playback must not stop.
        controller.configurationChange(rotated);
        assertSame(activity, controller.get());
        assertSame(video, panels(activity).getChildAt(0));
        assertTrue(video.getMediaPlayer().isPlaying());
        closeButton(video).performClick();
        assertTrue(activity.isFinishing());

        // With the flag off, the video panel gets no Close button.
        ADView withoutClose = launch(1, 2, false).get();
        assertNull(closeButton((ViewGroup) panels(withoutClose).getChildAt(0)));
    }

    @Test
    public void theVideosEndBringsTheWebPanelOfTheSameAd() {
        ActivityController<ADView> controller = launch(1, 1, false);
        ADView activity = controller.get();
        VideoAd video = (VideoAd) panels(activity).getChildAt(0);
        // 10 000 ms is the whole clip, so playback ends and the web panel replaces the video one.
        idleFor(10_000);

        assertEquals(1, panels(activity).getChildCount());
        WebAd web = (WebAd) panels(activity).getChildAt(0);
        assertEquals(PAGE_URL, shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals(1, web.getOrientation());

        // Bringing the screen back after the clip has ended must neither restart the video nor add
        // a second web panel.
        controller.pause().stop().restart().resume();
        idleFor(10_000);
        assertNull("the ended video is not played again", video.getMediaPlayer());
        assertSame(web, panels(activity).getChildAt(0));
        assertEquals(1, panels(activity).getChildCount());
    }

    @Test
    public void theWebPanelIsAddedOnceItsPageFinishesAndCloseFinishes() {
        ADView activity = launch(2, 0, false).get();
        // A type 2 ad adds no panel until its page finishes; getWebLayout returns the panel that
        // is waiting.
        assertEquals(0, panels(activity).getChildCount());
        WebAd web = activity.getWebLayout();
        // Orientation 0 requests nothing, so the panel reports the orientation the resources
        // already have.
        assertEquals(activity.getResources().getConfiguration().orientation, web.getOrientation());

        WebView page = web.getWebView();
        assertEquals(PAGE_URL, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE_URL);
        assertEquals(web, panels(activity).getChildAt(0));
        // A second page finish must not add the same panel again.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE_URL);
        assertEquals(1, panels(activity).getChildCount());

        // Back is ignored; only the Close button finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        closeButton(web).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAPauseOrAStopTheVideoPlaysOnFromWhereItWas() {
        ActivityController<ADView> controller = launch(1, 2, true);
        VideoAd video = (VideoAd) panels(controller.get()).getChildAt(0);
        idleFor(1_000);

        controller.pause().resume();
        idleFor(2_000);
        assertTrue(video.getMediaPlayer().isPlaying());
        // 1 000 ms before the pause plus 2 000 after resume: a pause and resume with no time
        // passing between them loses no position.
        assertEquals(3_000, video.getMediaPlayer().getCurrentPosition());

        // Stopping releases the player, and the 2 000 ms idled while stopped must not count as
        // playback.
        controller.pause().stop();
        idleFor(2_000);
        assertNull(video.getMediaPlayer());

        controller.restart().resume();
        idleFor(0);
        MediaPlayer player = video.getMediaPlayer();
        assertTrue(player.isPlaying());
        // After restart a new player resumes at the saved 3 000 ms, not at the start.
        assertEquals(3_000, player.getCurrentPosition());
    }

    @Test
    public void aRecreatedScreenShowsTheSavedAdInOnePanel() {
        // After recreation only the restored video panel is shown, with no web panel waiting to
        // cover it.
        ADView activity = launch(1, 2, true).recreate().get();
        idleFor(0);

        assertEquals(1, panels(activity).getChildCount());
        assertNull("no web panel waits to cover the video", activity.getWebLayout());
        assertTrue(((VideoAd) panels(activity).getChildAt(0)).getMediaPlayer().isPlaying());
    }
}
