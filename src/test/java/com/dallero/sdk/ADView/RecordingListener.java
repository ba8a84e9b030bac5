package com.dallero.sdk.ADView;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records each result as its name, followed by ":" and the ad's info when it has some.
 */
public class RecordingListener implements ADResultListener {
    public final List<String> results = new CopyOnWriteArrayList<>();

    @Override
    public void onResult(ADResult result) {
        results.add(result.name());
    }

    @Override
    public void onResultWithData(ADResult result, String adInfo) {
        results.add(result.name() + ":" + adInfo);
    }
}
