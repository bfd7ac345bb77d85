// Stand-in for the Unity Ads SDK: the game's placements "video" and "rewardedVideo" are ready once
// it starts, and each view of a ready placement is watched to the end.
package com.unity3d.ads;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final List<String> placements = Arrays.asList("video", "rewardedVideo");
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        // Ready is reported during initialize; the SDK reports it later, after loading.
        for (String placement : placements) {
            listener.onUnityAdsReady(placement);
        }
    }

    public static boolean isReady(String placementId) {
        return listener != null && placements.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
