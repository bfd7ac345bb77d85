/*
 * Binds to the Play store's billing service on construction and sends each store operation through
 * call(), which queues it while the bind is pending, logs it when no service is bound, or runs it
 * and logs any exception. loadSkuDetails fills skuDetails. loadPurchases and checkBuyState both
 * pass each purchase through verify and then consume. consume goes back through call() and
 * consumes only the products that ConsumePurchase lists.
 */
package org.valtelin.MyGame.bill;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of Google Play's in-app billing service, version 3. Calls made before the bind is answered
 * wait for it; with no service connected (no Play store) each call only logs.
 */
public class Bill implements ServiceConnection {
    private static final String TAG = "Bill";
    private static final int API_VERSION = 3;
    private static final String INAPP = "inapp";

    private final Activity activity;
    private final String base64PublicKey;
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * True from a bindService that returned true until onServiceConnected; a failed bind leaves it
     * false, so calls only log.
     */
    private boolean waiting;
    /**
     * Null before connecting, after a disconnect, or when asInterface gives null.
     */
    private IInAppBillingService service;
    /** Each product's details, as the service's JSON, by product id. */
    final Map<String, String> skuDetails = new HashMap<>();

    /**
     * Like Runnable but allowed to throw, so call() can catch and log a RemoteException or
     * JSONException.
     */
    private interface Job {
        void run() throws Exception;
    }

    public Bill(Activity activity, String base64PublicKey) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        waiting = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Cleared before the queue runs, so a queued job that calls call() again, as loadPurchases
        // does through consume, runs at once instead of adding to pending during the loop.
        waiting = false;
        for (Runnable job : pending) {
            job.run();
        }
        pending.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void call(String name, Job job) {
        if (waiting) {
            // Queues a fresh call rather than job itself, so after connecting the job still gets
            // the null-service check and the exception logging.
            pending.add(() -> call(name, job));
        } else if (service == null) {
            Log.w(TAG, name + ": no billing service");
        } else {
            try {
                job.run();
            } catch (Exception e) {
                Log.e(TAG, name + " failed", e);
            }
        }
    }

    public void loadSkuDetails(String[] skus) {
        call("loadSkuDetails", () -> {
            Bundle query = new Bundle();
            // Copied into an ArrayList because putStringArrayList takes only that type.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(skus)));
            Bundle details = service.getSkuDetails(API_VERSION, activity.getPackageName(), INAPP, query);
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                // Keyed by productId, so a repeated id keeps only the last JSON.
                skuDetails.put(new JSONObject(json).getString("productId"), json);
            }
        });
    }

    /** Consumes each owned purchase that verifies and whose product ConsumePurchase holds. */
    public void loadPurchases() {
        call("loadPurchases", () -> {
            Bundle owned = service.getPurchases(API_VERSION, activity.getPackageName(), INAPP, null);
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: the signature at index i signs the data at index i.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    consume(data.get(i));
                }
            }
        });
    }

    /** Starts the store's purchase screen; its result comes back to onActivityResult with request code 0. */
    public void buy(String sku) {
        call("buy", () -> {
            // Sends an empty developer payload; a bundle without BUY_INTENT ends in an exception
            // that call() only logs.
            PendingIntent buyIntent = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, INAPP, "").getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), 0, new Intent(), 0, 0, 0);
        });
    }

    /** True only for a purchase that the store reports OK and that verifies; it is then consumed. */
    public boolean checkBuyState(int resultCode, Intent data) {
        // A missing RESPONSE_CODE reads as -1 and fails like any non-zero code; for example,
        // RESULT_OK with RESPONSE_CODE 7 returns false.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", -1) != 0) {
            return false;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            return false;
        }
        // Consumption runs through call(), so before the service connects it is only queued, and
        // it is skipped for products that ConsumePurchase does not list.
        consume(purchaseData);
        return true;
    }

    private void consume(String purchaseData) {
        call("consume", () -> {
            JSONObject purchase = new JSONObject(purchaseData);
            if (ConsumePurchase.isConsumePurchase(purchase.getString("productId"))) {
                service.consumePurchase(API_VERSION, activity.getPackageName(), purchase.getString("purchaseToken"));
            }
        });
    }

    /** SHA1withRSA against the X.509 public key; missing data, a bad signature or key gives false. */
    private boolean verify(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // getBytes uses the default charset, so the signer must hash the same bytes, as
            // BillTest's sign() does.
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "purchase not verified", e);
            return false;
        }
    }
}
