// Stand-in for the device's Play store billing service: lists the app's products at fixed prices,
// never takes payment, and owns only the purchases a test adds with addOwnedPurchase. Nothing is
// signed, so every signature it returns is "".
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.renbefen.dbandroid.iab.Product;

/**
 * Keeps the four listings and the owned purchases in memory for the life of one instance, so a new
 * instance starts with nothing owned. The packageName argument is never read and apiVersion is
 * checked only in isBillingSupported, whereas the Play store checks the package against the
 * calling app.
 */
public class StoreBillingService extends IInAppBillingService.Stub {

    private static final String TYPE_INAPP = "inapp";
    private static final int MIN_API_VERSION = 3;
    private static final String CURRENCY = "USD";

    // Bundle keys and response codes of the billing protocol.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<Product, Listing> listings = new EnumMap<>(Product.class);
    /** Owned purchases by purchase token, in the order they were added. */
    private final Map<String, OwnedPurchase> owned = new LinkedHashMap<>();
    private int nextOrder = 1;

    public StoreBillingService(Context context) {
        this.context = context;
        list(Product.Adfree, 1990000L, "Ad-free", "Removes the ads.");
        list(Product.Undo20, 990000L, "20 Undos", "Adds 20 undo moves.");
        list(Product.Undo50, 1990000L, "50 Undos", "Adds 50 undo moves.");
        list(Product.Undo150, 4990000L, "150 Undos", "Adds 150 undo moves.");
    }

    /**
     * Records that the user owns product, as if bought earlier; the purchase stays owned until it
     * is consumed.
     */
    public synchronized void addOwnedPurchase(Product product) {
        String token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", "order-" + nextOrder++);
            data.put("packageName", context.getPackageName());
            data.put("productId", product.getId());
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, new OwnedPurchase(product, TYPE_INAPP, data.toString()));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= MIN_API_VERSION && TYPE_INAPP.equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /**
     * Details of the listed products of the given type among the requested ids; other ids are
     * skipped. A missing id list is a DEVELOPER_ERROR.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (ids == null) {
            result.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            Product product = Product.get(id);
            Listing listing = product == null ? null : listings.get(product);
            if (listing != null && listing.type.equals(type)) {
                details.add(detailsJson(product, listing));
            }
        }
        result.putInt(RESPONSE_CODE, OK);
        result.putStringArrayList(DETAILS_LIST, details);
        return result;
    }

    /**
     * The buy intent opens StorePurchaseActivity, which always cancels.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        Product product = sku == null ? null : Product.get(sku);
        // Unlike the Play store, which answers ITEM_ALREADY_OWNED for a product still owned, this
        // stub returns a buy intent whatever owned holds. It also never checks the type argument.
        if (product == null || !listings.containsKey(product)) {
            result.putInt(RESPONSE_CODE, ITEM_UNAVAILABLE);
            return result;
        }
        Intent intent = new Intent(context, StorePurchaseActivity.class);
        // The data makes each product's intent distinct, so one product's pending intent is never
        // handed out for another.
        intent.setData(Uri.fromParts("sku", product.getId(), null));
        intent.putExtra(StorePurchaseActivity.EXTRA_SKU, product.getId());
        PendingIntent buyIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        result.putInt(RESPONSE_CODE, OK);
        result.putParcelable(BUY_INTENT, buyIntent);
        return result;
    }

    /**
     * All owned purchases of the given type in one page; the continuation token is ignored.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (OwnedPurchase purchase : owned.values()) {
            if (purchase.type.equals(type)) {
                items.add(purchase.product.getId());
                data.add(purchase.json);
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, OK);
        result.putStringArrayList(ITEM_LIST, items);
        result.putStringArrayList(DATA_LIST, data);
        result.putStringArrayList(SIGNATURE_LIST, signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName,
            String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private void list(Product product, long priceMicros, String title, String description) {
        listings.put(product, new Listing(TYPE_INAPP, priceMicros, title, description));
    }

    private static String detailsJson(Product product, Listing listing) {
        JSONObject o = new JSONObject();
        try {
            o.put("productId", product.getId());
            o.put("type", listing.type);
            o.put("price", formatPrice(listing.priceMicros));
            o.put("price_amount_micros", listing.priceMicros);
            o.put("price_currency_code", CURRENCY);
            o.put("title", listing.title);
            o.put("description", listing.description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** 1990000 micros gives "$1.99". */
    private static String formatPrice(long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(CURRENCY));
        return format.format(BigDecimal.valueOf(micros, 6));
    }

    private static final class Listing {
        final String type;
        final long priceMicros;
        final String title;
        final String description;

        Listing(String type, long priceMicros, String title, String description) {
            this.type = type;
            this.priceMicros = priceMicros;
            this.title = title;
            this.description = description;
        }
    }

    private static final class OwnedPurchase {
        final Product product;
        final String type;
        final String json;

        OwnedPurchase(Product product, String type, String json) {
            this.product = product;
            this.type = type;
            this.json = json;
        }
    }
}
