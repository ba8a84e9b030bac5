/*
 * Full-screen activity that shows one ad, either a video panel or a web panel, inside a
 * RelativeLayout root. onCreate hides the system bars, may ask for coarse location, creates the
 * StateListener and the root, reads the ad from the launching intent, and on a fresh launch builds
 * the panel through setData. After recreation, onRestoreInstanceState restores the ad,
 * orientation, type and close flag and calls setData itself. A web panel joins the root only when
 * its page first reports finishing. Lifecycle callbacks pause and release the video player and
 * switch AdCallback's active flag.
 */
package com.dallero.sdk.ADView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.common.AdCallback;
import com.dallero.sdk.common.Logger;
import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.utils.ErrorReporter;
import com.dallero.sdk.utils.ThemeConfig;
import com.dallero.sdk.view.web.StateListener;
import com.dallero.sdk.view.web.WebAd;
import com.dallero.sdk.view.web.WebFinishListener;
import com.dallero.sdk.view.image.ImageAd;
import com.dallero.sdk.view.video.VideoAd;

public class ADView extends Activity {
    /**
     * Key for the ad parcelable, used both inside the intent's "bundle" extra and in saved state;
     * the next three keys are used only for saved state.
     */
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_CLOSE_ENABLE = "closeEnable";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    private static final String TAG = "ADView";
    /**
     * Last state reported through listener; initFullVideoPanel reports VideoView before it adds
     * the video panel.
     */
    StateListener.State listenerState;
    private VideoAd adVideo;
    private ImageAd adImage;
    private WebAd webLayout;
    private int currentState = 0;
    private Activity mActivity;
    private RelativeLayout rootLayout;
    private int lastPosition = 0;
    private ADResultListener mListener;
    private boolean isStopped = false;
    private boolean isPaused = false;
    private StateListener listener;
    private AdData mAdObject;
    private int mOrientation, mAdType;
    /**
     * setData sets mIsFirstTime to false for video ads and true for every other type.
     */
    private boolean mIsFirstTime = false, isImageLoaded = false;
    /**
     * imageLoadOneTime lets only the first page-finish attach the web panel; imageVideoLoadOneTime
     * limits the landscape reload in onConfigurationChanged to one.
     */
    private boolean imageLoadOneTime = false, imageVideoLoadOneTime = false;
    private AdCallback instance;
    private boolean isCloseEnable;

    /**
     * The launching intent must carry a "bundle" extra, since it is dereferenced directly, and
     * instance must already be set because the close flag comes from its settings. A null ad
     * leaves mOrientation and mAdType unchanged, which on a first run are both 0, so setData then
     * builds the web panel.
     */
    private void getAdObject() {

        Bundle bundle = getIntent().getBundleExtra("bundle");

        mAdObject = bundle.getParcelable(KEY_AD_OBJECT);
        isCloseEnable = instance.getSettings().isCloseEnable();
        if (mAdObject != null) {
            mOrientation = mAdObject.getOrientation();
            mAdType = mAdObject.getType();
        }
    }

    private void initFullVideoPanel() {
        // state 1: video panel
        currentState = 1;

        adVideo = new VideoAd(this, mOrientation, mAdObject, mListener, isCloseEnable);

        // An ad with orientation 0 (ORIENTATION_UNDEFINED) takes whatever orientation VideoAd
        // reports, so later code sees a concrete value.
        if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
            mOrientation = adVideo.getOrientation();
        }

        // listener and rootLayout are created in onCreate before any panel is built.
        listener.onStateChanged(StateListener.State.VideoView);
        rootLayout.addView(adVideo);
    }

    /**
     * Builds one panel per call onto the current rootLayout; it is reached from onCreate on a
     * fresh launch or from onRestoreInstanceState after recreation, depending on whether saved
     * state exists.
     */
    private void setData() {


        // ad type 1 is a video ad, anything else is shown as a web/image ad
        if (mAdType == 1) {
            this.mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            this.mIsFirstTime = true;

            initFullImagePanel(true);

        }
    }

    /**
     * Delegates to setData, which picks the panel from mAdType.
     */
    private void setOrientation(int orientation) {
        setData();
    }

    public WebAd getWebLayout() {
        return webLayout;
    }

    /**
     * Replacing the layout here does not attach it; initFullImagePanel(false) is what adds it to
     * the root.
     */
    public void setWebLayout(WebAd webLayout) {
        this.webLayout = webLayout;
    }

    /**
     * With reload true, builds a fresh WebAd and defers attaching it until its page finishes; with
     * reload false, swaps the already built webLayout in for the video panel at once, so webLayout
     * and adVideo must both be non-null. getAdObject runs first, so the ad and close flag always
     * come from the intent and AdCallback, even after a restore.
     */
    public void initFullImagePanel(final boolean reload) {
        getAdObject();
        // state 2: image/web panel
        currentState = 2;
        if (reload) {
            webLayout = new WebAd(this, mOrientation, mAdObject, instance);

        }
        if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
            mOrientation = webLayout.getOrientation();
        }
        // Without braces this if governs only the listener call; the else below pairs with it.
        if (reload)

            webLayout.setOnWebFinishListener(new WebFinishListener() {
                @Override
                public void onWebFinished() {
                    // The first finish adds the view and sets the flag, so later finishes (the
                    // landscape reload, a redirect or a tapped link) skip adding it again.
                    if (!imageLoadOneTime) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            webLayout.getWebView().reload();
                        }
                        imageLoadOneTime = true;
                        rootLayout.addView(webLayout);
                    }

                }
            });
        else {
            // Setting the video GONE is the signal onConfigurationChanged and onResume check to
            // tell that the web panel has replaced the video.
            rootLayout.addView(webLayout);

            rootLayout.removeView(adVideo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                webLayout.getWebView().reload();
            }
            adVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the web panel and settles the orientation like initFullImagePanel, but sets no finish
     * listener and adds nothing to the root.
     */
    public void initWebLayout() {
        getAdObject();
        currentState = 2;

        webLayout = new WebAd(this, mOrientation, mAdObject, instance);
        if (mOrientation == Configuration.ORIENTATION_UNDEFINED) {
            mOrientation = webLayout.getOrientation();
        }

    }

    /**
     * On API 19 and later, hides the status and navigation bars in sticky immersive mode with
     * content laid out behind them; older versions keep the bars.
     */
    public void makeFullScreen() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-applies the flags whenever the fullscreen bit is cleared, for
                            // example after the user swipes the bars into view.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(uiOption);
                            }
                        }
                    });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored while the ad is shown
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only when a video panel was built. While the video is visible it is resized to the
        // player's video dimensions; once it is GONE, the first landscape change reloads the web
        // view, and only once.
        if (adVideo != null) {
            if (adVideo.getVisibility() != View.GONE) {
                if (adVideo.getMediaPlayer() != null)
                    adVideo.setVideoSize(adVideo.getMediaPlayer()
                            .getVideoWidth(), adVideo.getMediaPlayer()
                            .getVideoHeight());
            } else {

                if (getResources().getConfiguration()
                        .orientation == Configuration.ORIENTATION_LANDSCAPE && !imageVideoLoadOneTime) {
                    webLayout.getWebView().reload();
                    imageVideoLoadOneTime = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mActivity = this;
        makeFullScreen();
        // Must precede getAdObject, which reads the close setting from this instance.
        instance = AdCallback.getInstance(this);

        // On API 23 and later coarse location is requested if not granted. A support library
        // lacking checkSelfPermission throws NoSuchMethodError, which is logged and reported like
        // any other exception, and the ad is still shown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // onRequestPermissionsResult ignores the request code and results and just
                    // re-reads the ad object.
                    ActivityCompat.requestPermissions(this, permissions, 100);
                }
            }
        } catch (NoSuchMethodError e) {
            Logger.log("<<<------ Exception on Ad : Error 20100 ------>>>", Log.WARN);
            Logger.log("Your support-v4 library does not have " +
                    "\"checkSelfPermission method\".  you should use at least version " +
                    "\"23.0.0\" of the support library.", Log.WARN);
            ErrorReporter.report(this, e);
        } catch (Exception e) {
            Logger.log("<<<------ Exception on Ad : Error 15100 ------>>>", Log.WARN);
            ErrorReporter.report(this, e);
        }

        // keeps track of the view state reported by the ad views
        listener = new StateListener() {

            @Override
            public void onStateChanged(StateListener.State state) {

                listenerState = state;
            }
        };

        rootLayout = new RelativeLayout(mActivity);
        rootLayout.setBackgroundColor(Color.parseColor(ThemeConfig.getBackgroundColor(this)));
        setContentView(rootLayout);
        getAdObject();

        // Leads to setData, which picks the panel by mAdType. listener and layout must exist by
        // now. A recreated screen gets its panel from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            setOrientation(mOrientation);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the video player, if any, before teardown; AdCallback is marked inactive
        // afterwards.
        if (adVideo != null) {
            adVideo.release();
            Logger.log("onDestroy");
        }
        super.onDestroy();
        AdCallback.getInstance(this).setActive(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = !isPaused;
        Logger.log("On Paused");

        // A playing video has its position saved to lastPosition and is paused; the player is then
        // released whenever one exists, playing or not.
        if (adVideo != null) {
            Logger.log("ad video is not null");
            if (adVideo.getMediaPlayer() != null) {
                Logger.log("media player is not null");
                if (adVideo.getMediaPlayer().isPlaying()) {
                    Logger.log("video is playing...");

                    lastPosition = adVideo.getMediaPlayer()
                            .getCurrentPosition();
                    adVideo
                            .getMediaPlayer()
                            .pause();

                    Logger.log("video Paused");
                }
                adVideo.release();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getAdObject();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the four values written in onSaveInstanceState and rebuilds the panel before
        // the framework restores view state.
        if (savedInstanceState != null) {
            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);
            isCloseEnable = savedInstanceState.getBoolean(KEY_CLOSE_ENABLE);
            setData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        makeFullScreen();

        // isStopped is set by onStop and flipped back here only when a video panel exists; in that
        // case AdCallback is marked active again.
        if (adVideo != null && isStopped) {
            isStopped = !isStopped;
            Logger.print("ad video is not null", Log.ERROR);

            AdCallback.getInstance(this).setActive(true);
        }
        // onPause released the player. A video that has not ended (is not GONE) plays on.
        if (adVideo != null && adVideo.getVisibility() != View.GONE) {
            adVideo.setPaused(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onRestoreInstanceState.
        outState.putParcelable(KEY_AD_OBJECT, mAdObject);
        outState.putInt(KEY_ORIENTATION, mOrientation);
        outState.putInt(KEY_AD_TYPE, mAdType);
        outState.putBoolean(KEY_CLOSE_ENABLE, isCloseEnable);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the video stopped and AdCallback inactive; onResume undoes both after a stop when
        // a video panel exists.
        isStopped = !isStopped;
        if (adVideo != null) {
            adVideo.setState(VideoAd.STATE_STOPPED);
        }
        Logger.print("OnStop", Log.DEBUG);
        AdCallback.getInstance(this).setActive(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies the same immersive flags as makeFullScreen each time the window regains
        // focus.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiOption);
            }
        }
    }

}
