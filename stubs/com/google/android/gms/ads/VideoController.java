package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's video controller of a native ad (play-services-ads), which
 * reports the video's lifecycle to the callbacks set on it.
 */
public abstract class VideoController {

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
