package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for Google App Indexing (play-services-appindexing, deprecated and not served by any
 * registry reachable here). {@link #API} is a real {@link Api} of the served play-services-base,
 * so GoogleApiClient.Builder.addApi() takes it; its client is an ordinary Google Play services
 * client, so connecting it fails as on a device without the indexing service.
 * {@link #AppIndexApi} records nothing: there is no on-device index to report views to.
 */
public final class AppIndex {

    private static final Api.ClientKey<IndexClient> CLIENT_KEY = new Api.ClientKey<IndexClient>();

    private static final Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return new IndexClient(context, looper, settings, callbacks, listener);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

    /**
     * Both calls return nothing and record nothing; the real App Indexing API reports the view to
     * the on-device index and returns a pending result.
     */
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
        }
    };

    private AppIndex() {
    }

    /** The client GoogleApiClient builds for {@link #API}; it binds to the indexing service. */
    static final class IndexClient extends GmsClient<IInterface> {

        IndexClient(Context context, Looper looper, ClientSettings settings,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.appindexing.internal.IAppIndexService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.appindexing.service.START";
        }
    }
}
