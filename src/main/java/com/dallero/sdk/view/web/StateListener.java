package com.dallero.sdk.view.web;

/**
 * Told which panel the ad screen shows.
 */
public interface StateListener {

    enum State {
        VideoView
    }

    void onStateChanged(State state);
}
