/*
 * The SDK tracker queues hits for dispatch to send; these calls keep nothing.
 */
package com.google.android.apps.analytics;

/**
 * Stand-in for the legacy Google Analytics SDK v1 tracker (a jar no registry serves). The app
 * never creates one (GoogleAnalytics2.getTracker() returns null); with no analytics service here,
 * each call does nothing.
 */
public class GoogleAnalyticsTracker {

    public void trackPageView(String pageUrl) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void setCustomVar(int index, String name, String value, int scope) {
    }

    public void dispatch() {
    }

    public void stopSession() {
    }
}
