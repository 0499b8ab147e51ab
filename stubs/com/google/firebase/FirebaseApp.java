package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (firebase-common, not served by any registry reachable here).
 * There is no Firebase project behind this build, so initialising makes a plain default app.
 */
public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Always returns an app, needing no project options.
        if (sDefaultApp == null) {
            sDefaultApp = new FirebaseApp();
        }
        return sDefaultApp;
    }
}
