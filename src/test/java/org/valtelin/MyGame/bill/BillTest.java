/*
 * Tests Bill against PlayStoreBilling with a fresh RSA key pair for each test. Bill gets the
 * public key, sign() signs purchase data with the private one, and owned() counts what the store
 * still holds, so a consume shows as the count dropping. coin_600 is made consumable before each
 * test; premium never is.
 */
package org.valtelin.MyGame.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** Bill's rules, with a key pair made here in place of the store's. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    /**
     * A consumable purchase; the store keeps it under its purchaseToken, coins.
     */
    private static final String COINS = "{\"productId\":\"coin_600\",\"purchaseToken\":\"coins\"}";
    private KeyPair keys;
    private Activity activity;
    private PlayStoreBilling store;

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        activity = Robolectric.setupActivity(Activity.class);
        store = new PlayStoreBilling(activity);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "PlayStoreBilling"), store);
        ConsumePurchase.addConsumePurchase("coin_600");
    }

    private Bill bill() {
        // getEncoded gives the X.509 form that verify() rebuilds the key from.
        return new Bill(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sign(String purchaseData) throws Exception {
        // Same algorithm and getBytes as verify(), so a signature made here verifies there.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(purchaseData.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }

    private int owned() {
        return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void onlyAnOkSignedPurchaseChecksTrueAndIsConsumed() throws Exception {
        Bill bill = bill();
        // Lets the connection arrive first, so the consume below runs at once rather than waiting
        // in the queue.
        idle();
        store.own(COINS, sign(COINS));
        // Changed data under the original signature fails to verify, so nothing is consumed.
        Intent tampered = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", COINS.replace("coin_600", "coin_15000"))
                .putExtra("INAPP_DATA_SIGNATURE", sign(COINS));
        Intent signed = new Intent(tampered).putExtra("INAPP_PURCHASE_DATA", COINS);
        assertFalse(bill.checkBuyState(Activity.RESULT_OK, tampered));
        assertFalse(bill.checkBuyState(Activity.RESULT_OK, null));
        // Signed, but a non-zero RESPONSE_CODE still returns false.
        assertFalse(bill.checkBuyState(Activity.RESULT_OK, new Intent(signed).putExtra("RESPONSE_CODE", 7)));
        assertEquals(1, owned());
        assertTrue(bill.checkBuyState(Activity.RESULT_OK, signed));
        assertEquals(0, owned());
    }

    @Test
    public void ownedConsumablesThatVerifyAreConsumedWhenTheServiceConnects() throws Exception {
        String premium = "{\"productId\":\"premium\",\"purchaseToken\":\"premium\"}";
        String forged = "{\"productId\":\"coin_600\",\"purchaseToken\":\"forged\"}";
        store.own(COINS, sign(COINS));
        store.own(premium, sign(premium));
        // Carries COINS's signature, so it fails to verify and stays owned.
        store.own(forged, sign(COINS));
        Bill bill = bill();
        bill.loadSkuDetails(new String[]{"coin_600"});
        bill.loadPurchases();
        // Before idling no connection has arrived, so both calls are still queued.
        assertEquals(3, owned());
        idle();
        // Only COINS goes: premium verifies but is not consumable, and forged does not verify.
        assertEquals(2, owned());
        assertTrue(bill.skuDetails.containsKey("coin_600"));
    }

    @Test
    public void withoutPlayStoreCallsDoNothing() {
        // Leaves no binder to hand out, so Bill ends without a service and each call only logs.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(null, null);
        Bill bill = bill();
        idle();
        bill.loadPurchases();
        bill.buy("coin_600");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }
}
