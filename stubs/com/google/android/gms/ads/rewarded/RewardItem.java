package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Mobile Ads SDK's reward item (play-services-ads): the reward a rewarded ad
 * grants. The app reads none of its fields.
 */
public interface RewardItem {
}
