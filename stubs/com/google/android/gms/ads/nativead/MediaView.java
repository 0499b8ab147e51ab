package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/**
 * Stand-in for the Mobile Ads SDK's media view (play-services-ads): the frame in an ad layout
 * that shows the ad's main image or video.
 */
public class MediaView extends FrameLayout {

    private MediaContent mMediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        // Only stores it; the real view shows the image or video.
        mMediaContent = mediaContent;
    }
}
