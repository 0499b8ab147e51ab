package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for App Indexing's API (play-services-appindexing): reports the start and the end of
 * the user's view of a page of the app.
 */
public interface AppIndexApi {

    /**
     * The real method returns a PendingResult.
     */
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
