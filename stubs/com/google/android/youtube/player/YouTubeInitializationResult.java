package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's initialisation failure reasons (a jar no registry
 * serves). The stand-in player always initialises, so none is ever reported.
 */
public enum YouTubeInitializationResult {
    NETWORK_ERROR;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // Shows only the constant name, ignoring the request code.
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
