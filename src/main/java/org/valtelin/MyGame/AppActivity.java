/*
 * Hosts the Cocos2d-x game on Android and connects it to in-app billing (through Bill), AdMob
 * interstitial and rewarded video ads, and Unity Ads as a second ad network. The public static
 * methods are the entry points: they hop onto the UI thread and use the ad objects and Bill built
 * in onCreate. Results go back through callJs, which evaluates cc.vv.invSdkMgr functions on the GL
 * thread. Static fields carry state from a request to its later callback: rewardId from
 * showVideoAd to the reward event, and billId_ from pay to onActivityResult. onCreate must have
 * run before any ad or purchase method is called, because these use instance and the static ad and
 * billing objects.
 */
package org.valtelin.MyGame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.misc.Utilities;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.ResizeLayout;
import org.valtelin.MyGame.bill.Bill;
import org.valtelin.MyGame.bill.ConsumePurchase;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate so that listeners and static entry points can reach callJs and
     * runOnUiThread; it stays null until then.
     */
    public static AppActivity instance;
    private static final String TAG = "WordGameActivity";
    public static AdView mAdView;
    public static InterstitialAd mInterstitialAd;
    public static RewardedVideoAd mRewardedVideoAd;
    public static String videoType = "0";

    /**
     * Gates only the Unity Ads debug toasts; the AdMob failure toasts show regardless.
     */
    public static boolean isDebug = false;

    /**
     * Reward id from the latest showVideoAd call, reported back by both the AdMob and Unity reward
     * paths; a second call before the reward arrives replaces it.
     */
    static int rewardId = 1;
    /**
     * Index into itemArr of the purchase in flight, set by pay and echoed in the pay result;
     * onActivityResult sets it to -1 after reporting.
     */
    static int billId_ = 1;

    /**
     * Position is the billId passed to pay, so pay(2) buys "coin_5200"; the order matches the list
     * registered in onCreate.
     */
    public static String[] itemArr = new String[]{"coin_1000", "coin_15000", "coin_5200", "coin_2400", "coin_1100", "coin_600", "coin_200"};

    public static Bill bill = null;

    public static ResizeLayout mFrameLayout = null;
    public static RelativeLayout rootlayout = null;
    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String admobInterstitialAdId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String admobRewardedVideoAdId = "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
    public static String admobAdViewAdId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";

    final UnityAdsListener unityAdsListener = new UnityAdsListener();
    public static String unityGameid = "YOUR_UNITY_GAME_ID";
    /**
     * Default placement names; onUnityAdsReady overwrites them with whichever matching zone name
     * becomes ready.
     */
    public static String interstitialPlacementId = "video";
    public static String rewardedPlacementId = "rewardedVideo";

    /**
     * Receives Unity Ads events: it records the placement names that are ready, reports finished
     * views to the script, and shows debug toasts.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(final String zoneId) {
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sorts the ready zone into the interstitial or rewarded slot, e.g. a ready
                    // "incentivizedZone" makes showVideoAd and hasRewardAd use that name; any
                    // other zone name changes nothing.
                    switch (zoneId) {
                        case "video":
                        case "defaultZone":
                        case "defaultVideoAndPictureZone":
                            interstitialPlacementId = zoneId;
                            break;
                        case "rewardedVideo":
                        case "rewardedVideoZone":
                        case "incentivizedZone":
                            rewardedPlacementId = zoneId;
                            break;
                    }
                }
            });
            // Runs at once on the calling thread, while the placement update above is queued for
            // the UI thread.
            toast("Ready", zoneId);
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            toast("Start", zoneId);
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            // Skipped or errored views, and any finish from the interstitial placement, grant
            // nothing; the interstitial's finish is sent as adClosed, as on AdMob.
            if (result == UnityAds.FinishState.COMPLETED && zoneId.equals(rewardedPlacementId)) {
                AppActivity.instance.callJs("videoAdResult", rewardId);
            }
            else if (zoneId.equals(interstitialPlacementId)) {
                AppActivity.instance.callJs("adClosed",0);
            }
            toast("Finish", zoneId+" "+result);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            toast("Error", error+" "+message);
        }

        private void toast(String callback, String msg) {
            if (isDebug) Toast.makeText(AppActivity.this.getApplicationContext(), callback+": "+msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"oncreate1");

        // Assigned before any ad or billing setup, since their callbacks call back through
        // instance.
        instance = this;

        // Copies the inherited layout into a static field so that static code can reach it.
        mFrameLayout = super.mFrameLayout;

        String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        ArrayList<String> billItems = new ArrayList<>();
        billItems.add("coin_1000");
        billItems.add("coin_15000");
        billItems.add("coin_5200");
        billItems.add("coin_2400");
        billItems.add("coin_1100");
        billItems.add("coin_600");
        billItems.add("coin_200");

        // Product details and existing purchases are requested right away, and each id is
        // registered with ConsumePurchase; the ids are the same seven as itemArr, in the same
        // order.
        bill = new Bill(this, publicKey);
        bill.loadSkuDetails(billItems.toArray(new String[0]));
        bill.loadPurchases();
        for (String item : billItems) {
            ConsumePurchase.addConsumePurchase(item);
            Log.d(TAG,"create "+item);
        }

        MobileAds.initialize(this, admobAppId);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobInterstitialAdId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load only shows a toast; no reload is requested here, so the next load
                // happens only after a close.
                Toast.makeText(AppActivity.this, "Error loading adapter interstitial, code " + errorCode, Toast.LENGTH_SHORT).show();
            }

            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Tells the script the interstitial is gone, then preloads the next one so
                // showFullAd has one ready.
                AppActivity.instance.callJs("adClosed",0);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });
        // First interstitial load; later loads come only from onAdClosed.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {

                    // The reward result comes after a videoLoadingEnd with 1; every rewarded event
                    // sends videoLoadingEnd, with 0 only on load failure.
                    AppActivity.instance.callJs("videoLoadingEnd",1);
                    AppActivity.instance.callJs("videoAdResult",rewardId);


            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

                AppActivity.instance.callJs("videoLoadingEnd",1);
            }

            @Override
            public void onRewardedVideoAdClosed() {

                AppActivity.instance.callJs("videoLoadingEnd",1);
                // Preloads the next rewarded video as soon as one closes.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

                AppActivity.instance.callJs("videoLoadingEnd",0);
                Toast.makeText(AppActivity.this, "Sample adapter rewarded video ad failed with code: " + errorCode,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdLoaded() {

                AppActivity.instance.callJs("videoLoadingEnd",1);
            }

            @Override
            public void onRewardedVideoAdOpened() {


                AppActivity.instance.callJs("videoLoadingEnd",1);

            }

            @Override
            public void onRewardedVideoStarted() {

                AppActivity.instance.callJs("videoLoadingEnd",1);

            }

            @Override
            public void onRewardedVideoCompleted() {


                AppActivity.instance.callJs("videoLoadingEnd",1);
            }
        });

        loadRewardedVideoAd();

        // Unity Ads starts after AdMob, with test mode off; its listener keeps the placement names
        // current.
        UnityAds.initialize(this, unityGameid, unityAdsListener, false);

        if (isTaskRoot()) {
            Log.d("cocos2d", "no have sdkwrapper");
        }


    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 colour, no alpha, 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rewarded ad follows the activity lifecycle: resume after super, pause and destroy
        // before super.
        mRewardedVideoAd.resume(this);
    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is handled as a purchase result; other codes get only the super
        // call.
        if (requestCode == 0) {
            Log.d(TAG,"requestCode "+requestCode+"bill 0"+"resultCode "+resultCode +"Activity.RESULT_OK -1"+"Activity.RESULT_CANCELED 0");
            if ( resultCode == Activity.RESULT_OK){

                // On RESULT_OK Bill checks the returned data, which decides between paySuccess and
                // payFailed; all three outcomes report the same billId_.
                if (bill.checkBuyState(resultCode,data)) {
                    callJs("paySuccess", billId_);
                }
                else{
                    callJs("payFailed", billId_);
                }

            }
            else if(resultCode == Activity.RESULT_CANCELED){
                callJs("payCancel", billId_);

                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(instance, "Payment failed, Please try again later", Toast.LENGTH_LONG).show();
                    }
                });

                Log.e("提示","购买意图返回失败");
            }
            else {
                callJs("payCancel", billId_);
                Log.e("未知返回值",""+resultCode);
            }
            // Clears the pending purchase id after any result for code 0, so a stale id is not
            // reported twice.
            billId_ = -1;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public static void showBanner() {
        Log.d(TAG," showBanner");
    }

    public static void closeBanner() {
        Log.d(TAG,"AppActivity closeBanner");
    }

    /**
     * AdMob is tried first, then Unity; if neither is ready nothing is shown, a load starts, and
     * the script hears only the listener's videoLoadingEnd.
     */
    public static void showVideoAd(int rewardId_) {

        rewardId = rewardId_;
        Log.d(TAG,"1 showVideoAd0:"+rewardId);
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mRewardedVideoAd.isLoaded()) {

                    mRewardedVideoAd.show();
                }
                else if (UnityAds.isReady(rewardedPlacementId)) {

                    UnityAds.show(AppActivity.instance, rewardedPlacementId);
                }
                else{

                    loadRewardedVideoAd();
                }
            }
        });
    }

    /**
     * Loading goes through the shared rewarded instance; its listener reports the outcome as
     * videoLoadingEnd 1 or 0.
     */
    private static void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(admobRewardedVideoAdId,
                new AdRequest.Builder().build());
    }

    /**
     * Answers through callJs instead of a return value, since the check runs later on the UI
     * thread.
     */
    public static void hasRewardAd() {

        Log.d("cocos2d hasRewardAd", "start");
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mRewardedVideoAd.isLoaded()) {
                    AppActivity.instance.callJs("hasRewardAdResult",1);
                    Log.d(TAG,"1");
                }
                else if (UnityAds.isReady(rewardedPlacementId)) {
                    AppActivity.instance.callJs("hasRewardAdResult",1);
                    Log.d(TAG,"unity 1");
                }
                else {
                    // Starts a load and reports 0 straight away; it does not wait for the load, so
                    // the script must ask again.
                    loadRewardedVideoAd();
                    AppActivity.instance.callJs("hasRewardAdResult", 0);
                    Log.d(TAG,"0");
                }

            }
        });
        Log.e("cocos2d hasRewardAd", "start");
    }

    /**
     * Falls back to the Unity interstitial placement; if neither network is ready the call does
     * nothing and sends no callback.
     */
    public static void showFullAd() {
        Log.d(TAG,"showFullAd");
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else if (UnityAds.isReady(interstitialPlacementId)) {

                    UnityAds.show(AppActivity.instance, interstitialPlacementId);
                }
            }
        });
    }

    public static void showNativeAd(String tag_, String x_, String y_) {
    }

    public static void closeNativeAd(String tag_) {
        Log.e("cocos2d", "closeNativeAd");
        Log.e("cocos2d", "tag_:"+tag_);
    }

    /**
     * AdMob only, with no Unity fallback; nothing is shown or reported if no interstitial is
     * loaded.
     */
    public static void showFullAdUnlockScreen() {
        Log.d(TAG,"showFullAdUnlockScreen");
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    /**
     * billId must be between 0 and 6, or the itemArr lookup throws; billId_ is stored before buy
     * so onActivityResult can report it.
     */
    public static void pay(int billId) {
        Log.e("cocos2d", "pay:"+billId);
        billId_ = billId;
        String item=itemArr[billId];

        Log.d(TAG,"pay Start "+item);
        bill.buy(item);
    }

    public static void query(int billId) {
        Log.e("cocos2d", "query:"+billId);
    }

    public static void rateUs() {
        Log.e("cocos2d", "rateUs");
    }

    // Calls cc.vv.invSdkMgr.<funcName>('<value1>') on the GL thread
    void callJs(final String funcName, final int value1) {

        // Queued on the GL thread, so it can be called from UI or ad callback threads, and the
        // script runs later, not during this call.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The number goes in as a quoted string: callJs("paySuccess", 3) evaluates
                // cc.vv.invSdkMgr.paySuccess('3').
                String jsString = "cc.vv.invSdkMgr." + funcName + "('" + value1 + "')";
                Log.e("cocos2d", "str:" + jsString);
                Cocos2dxJavascriptJavaBridge.evalString(jsString);
            }
        });
    }

    public static void exitGame() {
    }
}
