package com.dallero.sdk.network.http;

public interface NetworkListener {

    /**
     * @param networkStatus NetworkChecker.CONNECTED (5001) or NetworkChecker.NOT_CONNECTED (5002)
     */
    void onStatus(int networkStatus);
}
