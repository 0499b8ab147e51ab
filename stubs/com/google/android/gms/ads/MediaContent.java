package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Mobile Ads SDK's media content of a native ad (play-services-ads): its main
 * image or its video.
 */
public interface MediaContent {

    boolean hasVideoContent();

    Drawable getMainImage();

    VideoController getVideoController();
}
