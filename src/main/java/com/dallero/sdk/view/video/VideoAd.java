package com.dallero.sdk.view.video;

import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ad.AdData;
import com.dallero.sdk.utils.ErrorReporter;
import com.dallero.sdk.view.web.WebAd;

/**
 * The video panel: plays the ad's video fitted to the screen, then hands over to the web panel of
 * the same ad. Releasing the player keeps its position, so a new player plays on from there.
 */
public class VideoAd extends RelativeLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final int STATE_STOPPED = 7;
    private final ADView activity;
    private final AdData adData;
    private final int orientation;
    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private int position = 0;
    private int state = 0;

    public VideoAd(ADView activity, int orientation, AdData adData, ADResultListener listener,
                   boolean closeEnable) {
        super(activity);
        this.activity = activity;
        this.adData = adData;
        this.orientation = WebAd.applyOrientation(activity, orientation);
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surfaceView, params);
        if (closeEnable) {
            WebAd.addCloseButton(this, activity);
        }
        preparePlayer();
    }

    private void preparePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(adData.getVideoUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ErrorReporter.report(activity, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        setVideoSize(player.getVideoWidth(), player.getVideoHeight());
        player.seekTo(position);
        if (state != STATE_STOPPED) {
            player.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.initWebLayout();
        activity.initFullImagePanel(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Scales the video view to the largest size that fits the screen with the video's proportions.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = Math.min((float) metrics.widthPixels / videoWidth,
                (float) metrics.heightPixels / videoHeight);
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }

    /**
     * Frees the player and keeps its position.
     */
    public void release() {
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * True on a resume: a released player is prepared again and plays on from the kept
     * position.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            state = 0;
            if (mediaPlayer == null) {
                preparePlayer();
            }
        }
    }

    /**
     * @param state STATE_STOPPED once the activity stopped: a player prepared later does not start
     */
    public void setState(int state) {
        this.state = state;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getOrientation() {
        return orientation;
    }
}
