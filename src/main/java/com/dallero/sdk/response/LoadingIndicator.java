package com.dallero.sdk.response;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown over the host's activity while an ad request runs.
 */
public class LoadingIndicator {
    private static ProgressDialog dialog;

    /**
     * Shows nothing unless the context is a running Activity.
     */
    public static void show(Context context) {
        hide();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, null, "Loading...", true);
        }
    }

    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
