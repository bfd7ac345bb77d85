// Stand-in for the Google Mobile Ads SDK's entry point. Its ads fill every load, unless a test sets
// noFill: then each load fails with error code 3 (no fill).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean noFill = false;

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance each call; the SDK returns one shared instance.
        return new RewardedVideoAd();
    }
}
