/*
 * Drives the game's activity through Start.launch and checks the calls that reach the script, in
 * order, as Cocos2dxJavascriptJavaBridge records them. Script calls and ad callbacks are posted to
 * the main looper, so each test idles it before reading script. The flags and lists read here are
 * static, so setUp resets them, and launch drops what start-up sent.
 */
package org.valtelin.MyGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Aliases the bridge's static list, so clearing it clears the record itself.
     */
    private final List<String> script = Cocos2dxJavascriptJavaBridge.evaluated;

    @Before
    public void setUp() {
        MobileAds.noFill = false;
        AppActivity.isDebug = false;
        script.clear();
    }

    /**
     * Start-up sends its own calls, such as videoLoadingEnd, so they are dropped here; the Unity
     * fallback test launches directly to keep them.
     */
    private AppActivity launch() throws ClassNotFoundException {
        AppActivity activity = (AppActivity) Start.launch();
        script.clear();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, js("adClosed", 0) gives cc.vv.invSdkMgr.adClosed('0').
     */
    private static String js(String function, Object value) {
        return "cc.vv.invSdkMgr." + function + "('" + value + "')";
    }

    @Test
    public void startPutsEngineViewInFrameLayoutAndCallsScriptOnGlThread() throws Exception {
        AppActivity activity = launch();
        assertSame(activity, AppActivity.instance);
        assertSame(AppActivity.mFrameLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(AppActivity.mFrameLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(AppActivity.mInterstitialAd.isLoaded() && AppActivity.mRewardedVideoAd.isLoaded());
        // callJs only posts through runOnGLThread, so nothing arrives until the looper idles.
        activity.callJs("adClosed", 0);
        assertTrue(script.isEmpty());
        idle();
        assertEquals(List.of(js("adClosed", 0)), script);
    }

    @Test
    public void payStartsBuyIntentAndReportsEachResultOnce() throws Exception {
        AppActivity activity = launch();
        AppActivity.pay(2);
        var request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(0, request.requestCode);
        // PlayStoreBilling puts the sku in the purchase intent, so pay(2) asked for coin_5200.
        Intent purchase = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("coin_5200", purchase.getStringExtra("sku"));
        // Its signature does not verify against the app's key, so this result is expected as
        // payFailed for the pending pay 2.
        Intent unverified = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coin_5200\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        activity.onActivityResult(0, Activity.RESULT_OK, unverified);
        AppActivity.pay(5);
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("Payment failed, Please try again later", ShadowToast.getTextOfLatestToast());
        // No pay is pending once the cancel of 5 was reported, so this result is expected with -1;
        // each pay index is answered once.
        activity.onActivityResult(0, Activity.RESULT_OK, unverified);
        idle();
        assertEquals(List.of(js("payFailed", 2), js("payCancel", 5), js("payFailed", -1)), script);
    }

    @Test
    public void rewardedVideoThroughAdMobRewardsAndLoadsTheNext() throws Exception {
        launch();
        // With fill, RewardedVideoAd.show plays to the end at once; the reload shows in isLoaded
        // after idling.
        AppActivity.showVideoAd(3);
        idle();
        assertTrue(script.contains(js("videoAdResult", 3)));
        assertTrue(AppActivity.mRewardedVideoAd.isLoaded());
    }

    @Test
    public void withoutAdMobFillRewardedVideoFallsBackToUnityAndRewardsOnlyCompletedViews() throws Exception {
        MobileAds.noFill = true;
        // Launched without launch() so that the start-up videoLoadingEnd 0, sent after the failed
        // AdMob load, stays for the check below.
        IUnityAdsListener unity = ((AppActivity) Start.launch()).unityAdsListener;
        assertTrue(script.contains(js("videoLoadingEnd", 0)));
        script.clear();
        AppActivity.showVideoAd(4);
        // Expected: UnityAds.show completes the rewardedVideo view at once, giving videoAdResult
        // 4; this skipped finish adds nothing, and the completed video placement reports adClosed.
        unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        unity.onUnityAdsFinish("video", UnityAds.FinishState.COMPLETED);
        idle();
        assertEquals(List.of(js("videoAdResult", 4), js("adClosed", 0)), script);
    }

    @Test
    public void hasRewardAdAnswersOneWhenAnAdIsReadyElseZeroAndLoads() throws Exception {
        MobileAds.noFill = true;
        IUnityAdsListener unity = launch().unityAdsListener;
        AppActivity.hasRewardAd();
        // These ids are not among UnityAds' ready placements, so afterwards only a loaded AdMob ad
        // can make the answer 1: the next call answers 0 and loads, and the load's end sends
        // videoLoadingEnd 1.
        unity.onUnityAdsReady("incentivizedZone");
        unity.onUnityAdsReady("defaultZone");
        idle();
        assertEquals("incentivizedZone", AppActivity.rewardedPlacementId);
        assertEquals("defaultZone", AppActivity.interstitialPlacementId);
        MobileAds.noFill = false;
        AppActivity.hasRewardAd();
        idle();
        AppActivity.hasRewardAd();
        idle();
        assertEquals(List.of(js("hasRewardAdResult", 1), js("hasRewardAdResult", 0), js("videoLoadingEnd", 1), js("hasRewardAdResult", 1)), script);
    }

    @Test
    public void fullAdClosesAndLoadsTheNext() throws Exception {
        launch();
        // InterstitialAd.show closes a loaded ad at once, so only adClosed follows, and the next
        // load fills.
        AppActivity.showFullAd();
        idle();
        assertEquals(List.of(js("adClosed", 0)), script);
        assertTrue(AppActivity.mInterstitialAd.isLoaded());
    }

    @Test
    public void withoutAdMobFillOnlyShowFullAdFallsBackToUnity() throws Exception {
        MobileAds.noFill = true;
        launch();
        assertTrue(ShadowToast.showedToast("Error loading adapter interstitial, code 3"));
        AppActivity.isDebug = true;
        int toasts = ShadowToast.shownToastCount();
        // No new toast means the unlock-screen ad did not fall back to Unity, whose finish debug
        // mode would toast.
        AppActivity.showFullAdUnlockScreen();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        AppActivity.showFullAd();
        idle();
        assertEquals("Finish: video COMPLETED", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(js("adClosed", 0)), script);
    }
}
