package com.dallero.sdk.view.web;

/**
 * Told when the web panel's page has finished loading.
 */
public interface WebFinishListener {

    void onWebFinished();
}
