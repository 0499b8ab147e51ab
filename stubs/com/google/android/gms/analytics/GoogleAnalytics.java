package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4 (play-services-analytics, discontinued and not served by any
 * registry reachable here): it hands out trackers. There is no analytics service to send hits to.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics sInstance = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        // Ignores the tracking ID; real trackers report under it.
        return new Tracker();
    }
}
