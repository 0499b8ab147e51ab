package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for a Google Analytics v4 tracker (play-services-analytics). This device has no
 * analytics service, so the hits the app sends, and the settings for them, go nowhere.
 */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void setSampleRate(double sampleRate) {
    }

    /**
     * Discards the hit; a real tracker dispatches it.
     */
    public void send(Map<String, String> hit) {
    }
}
