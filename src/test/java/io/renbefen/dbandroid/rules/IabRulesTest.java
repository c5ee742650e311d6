/*
 * Checks the in-app billing layer's parsing and bookkeeping against hand-built JSON strings,
 * Bundles and Intents. setUp clears the app preferences and resets the consumable balance before
 * each test, then builds one IabHelper on the Robolectric application for that test. The cases
 * cover Sku and Purchase JSON parsing, reading response codes from Bundles and Intents, and
 * pairing owned-purchase lists with signature checks. They also cover applying a purchase to local
 * state.
 */
package io.renbefen.dbandroid.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.renbefen.dbandroid.Persistence;
import io.renbefen.dbandroid.iab.BillingResponse;
import io.renbefen.dbandroid.iab.IabHelper;
import io.renbefen.dbandroid.iab.Product;
import io.renbefen.dbandroid.iab.Purchase;
import io.renbefen.dbandroid.iab.Security;
import io.renbefen.dbandroid.iab.Sku;
import io.renbefen.dbandroid.model.Consumables;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class IabRulesTest {

    /**
     * The smallest purchase JSON the tests use: a product id for Undo20 and a purchaseToken of
     * "p", with no order id, time, type or signature.
     */
    private static final String UNDO20 = "{\"productId\":\"io.renbefen.dbandroid.undo20\",\"purchaseToken\":\"p\"}";
    private IabHelper iab;

    @Before
    public void setUp() {
        // Clearing preferences first matters because the ad flag and the balance checked later are
        // read from them, so values left by another test would change loadDisplayAds and
        // getBalance.
        Persistence.getAppPref().edit().clear().commit();
        // Adds the difference between the initial and the current balance, so the balance returns
        // to its start whatever earlier tests left; for example, a balance of 30 with an initial
        // 20 adds -10.
        Consumables.addToBalance(Consumables.getInitBalance() - Consumables.getBalance());
        iab = new IabHelper(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Bundle.putStringArrayList takes an ArrayList, which Arrays.asList does not return, so the
     * items are copied into one.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void skuNeedsAKnownType() {
        // A full SKU record: the product id maps to Product.Undo20 and the type string to
        // Sku.Type.inapp, while price and price_amount_micros are read as given, the micros as a
        // long.
        Sku sku = new Sku("{\"productId\":\"io.renbefen.dbandroid.undo20\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000}");
        assertEquals(Product.Undo20, sku.getProduct());
        assertEquals(Sku.Type.inapp, sku.getType());
        assertEquals("$0.99", sku.getPrice());
        assertEquals(990000L, sku.getPriceAmountMicros());
        // Without a type field the constructor throws IllegalArgumentException; fail() runs only
        // if nothing is thrown.
        try {
            new Sku("{\"productId\":\"io.renbefen.dbandroid.undo20\"}");
            fail("Sku without a type");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void purchaseDefaultsMissingFieldsAndRejectsBadJson() throws Exception {
        // With only purchaseToken present, the token comes from it; the next line shows that a
        // "token" field wins when both are present.
        assertEquals("p", new Purchase(Sku.Type.inapp, UNDO20, "").getToken());
        assertEquals("t", new Purchase(Sku.Type.inapp, "{\"token\":\"t\",\"purchaseToken\":\"p\"}", "").getToken());
        // An empty object parses without error: string fields default to empty, the product to
        // null, the time to 0 and auto-renewing to false.
        Purchase empty = new Purchase(Sku.Type.inapp, "{}", "");
        assertEquals("", empty.getOrderId());
        assertEquals("", empty.getToken());
        assertNull(empty.getProduct());
        assertEquals(0L, empty.getPurchaseTime());
        assertFalse(empty.isAutoRenewing());
        // The cut-off JSON must throw JSONException. Catching Exception and then checking the type
        // lets any other exception fail the assertion, while the AssertionError from fail() is not
        // an Exception and so still escapes.
        try {
            new Purchase(Sku.Type.inapp, "{\"orderId\":", "");
            fail("malformed purchase accepted");
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void missingResponseCodeIsOkInABundleButAnErrorInAnIntent() throws Exception {
        // A Bundle with no response code reads as OK, and code 7 maps to ITEM_ALREADY_OWNED.
        assertEquals(BillingResponse.OK, iab.getResponseCode(new Bundle()));
        Bundle owned = new Bundle();
        owned.putInt(IabHelper.RESPONSE_CODE, 7);
        assertEquals(BillingResponse.ITEM_ALREADY_OWNED, iab.getResponseCode(owned));
        // An Intent is stricter: with no code it reads as ERROR, while an explicit 0 reads as OK.
        assertEquals(BillingResponse.ERROR, iab.getResponseCode(new Intent()));
        assertTrue(iab.getResponseOK(new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)));
        // getPurchase checks the response code before the purchase data, so a valid UNDO20 payload
        // still throws, with the ERROR name in the message.
        try {
            iab.getPurchase(new Intent().putExtra(IabHelper.INAPP_PURCHASE_DATA, UNDO20));
            fail("purchase read from a result without a response code");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("ERROR"));
        }
    }

    @Test
    public void skuDetailsNeedAnOkBundle() throws Exception {
        // A Bundle with neither code nor list yields an empty list, not an error; with a list and
        // still no code, the entries are parsed into Sku objects.
        assertTrue(iab.getResponseSkuDetails(new Bundle()).isEmpty());
        Bundle ok = new Bundle();
        ok.putStringArrayList(IabHelper.SKU_DETAILS_LIST, list("{\"productId\":\"io.renbefen.dbandroid.adfree\",\"type\":\"inapp\"}"));
        assertEquals(Product.Adfree, iab.getResponseSkuDetails(ok).get(0).getProduct());
        // Once the Bundle carries an error code, the same list is not returned; the call throws
        // and names the response in its message.
        ok.putInt(IabHelper.RESPONSE_CODE, BillingResponse.ITEM_UNAVAILABLE.getCode());
        try {
            iab.getResponseSkuDetails(ok);
            fail("sku details read from an error response");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("ITEM_UNAVAILABLE"));
        }
    }

    @Test
    public void ownedPurchasesPairTheListsAndDropUnverifiedOnes() throws Exception {
        // These are three parallel lists: one sku, two purchase data entries and one signature.
        // The only pair is UNDO20 with "AAAA", which fails signature verification, so nothing is
        // returned.
        Bundle b = new Bundle();
        b.putStringArrayList(IabHelper.INAPP_ITEM_LIST, list("io.renbefen.dbandroid.undo20"));
        // the second, malformed entry has no sku or signature to pair with, so it is never parsed
        b.putStringArrayList(IabHelper.INAPP_PURCHASE_DATA_LIST, list(UNDO20, "{\"orderId\":"));
        b.putStringArrayList(IabHelper.INAPP_SIGNATURE_LIST, list("AAAA"));
        assertEquals(Collections.emptyList(), iab.ownedPurchases(b, Sku.Type.inapp));
        // With an ERROR code and a null item list, the call still returns an empty list instead of
        // throwing.
        b.putInt(IabHelper.RESPONSE_CODE, BillingResponse.ERROR.getCode());
        b.putStringArrayList(IabHelper.INAPP_ITEM_LIST, null);
        assertEquals(Collections.emptyList(), iab.ownedPurchases(b, Sku.Type.inapp));
    }

    @Test
    public void securityRejectsBlankAndBogusSignatures() {
        // A blank signature and a short arbitrary one both fail verification, and a signature that
        // is not Base64 makes Purchase.verify return false rather than throw.
        assertFalse(Security.INSTANCE.verifyPurchase("{}", ""));
        assertFalse(Security.INSTANCE.verifyPurchase(UNDO20, "AAAA"));
        assertFalse(new Purchase(Sku.Type.inapp, UNDO20, "not base64 !").verify());
    }

    @Test
    public void adfreeIsAppliedWithoutConsumingAndAnUnknownProductFails() throws Exception {
        // An Adfree purchase turns ad display off in preferences and leaves the consumable balance
        // at its initial value.
        String adfree = "{\"productId\":\"io.renbefen.dbandroid.adfree\"}";
        iab.consumeDnbPurchases(Collections.singletonList(new Purchase(Sku.Type.inapp, adfree, "")));
        assertFalse(Persistence.loadDisplayAds());
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());
        // A purchase whose JSON has no product id has a null product, and consuming it ends in
        // NullPointerException.
        List<Purchase> unknown = Collections.singletonList(new Purchase(Sku.Type.inapp, "{}", ""));
        try {
            iab.consumeDnbPurchases(unknown);
            fail("purchase without a product accepted");
        } catch (NullPointerException expected) {
        }
    }
}
