/*
 * Connects the app to the Google Play in-app billing service and runs its purchase flow. setup()
 * binds the service, and once it is connected and supports API v3, a background thread loads
 * product details and consumes owned purchases. purchaseSku() launches the Play purchase screen,
 * and onActivityResult() takes its reply. The reply's signature is checked, and then
 * consumeDnbPurchases() either turns off ads or adds coins. iabService is shared by all service
 * calls, is set only after a successful connection, and every query returns empty or fails while
 * it is null. Listener callbacks are posted through one Handler, so they run on the thread that
 * built this helper.
 */
package io.renbefen.dbandroid.iab

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException

import com.android.vending.billing.IInAppBillingService

import io.renbefen.dbandroid.DnBApp
import io.renbefen.dbandroid.DnBUtils
import io.renbefen.dbandroid.GoogleAnalytics
import io.renbefen.dbandroid.Persistence
import io.renbefen.dbandroid.model.Consumables

import org.json.JSONException

class IabHelper(val ctx: Context, val listener: IabListener?) {
    /**
     * Bundle and Intent keys read from or written to billing service replies and requests, plus
     * the API version and request code sent with each call.
     */
    companion object {
        const val GOOGLE_PLAY_PKG_NAME = "com.android.vending"

        const val INAPP_REQUEST_CODE = 10001
        const val API_VERSION3 = 3 //Api V3 supports (in-app billing integration)
        const val API_VERSION5 = 5

        const val RESPONSE_CODE = "RESPONSE_CODE"

        const val SKU_DETAILS_LIST = "DETAILS_LIST"
        const val BUY_INTENT = "BUY_INTENT"
        const val SKU_ITEM_LIST = "ITEM_ID_LIST"
        const val SKU_ITEM_TYPE_LIST = "ITEM_TYPE_LIST"

        const val INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        const val INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST" //All InApp Products Ids
        const val INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST" // All InApp detailed information in Json format
        const val INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE"
        const val INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST"
        const val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"
    }

    /**
     * Kept so dispose() can unbind the same connection that setup() bound.
     */
    private var serviceConn: ServiceConnection? = null
    var broadcastReceiver: IabBroadcastReceiver? = null
    var iabService: IInAppBillingService? = null
    /**
     * The no-argument Handler uses the Looper of the thread that builds this helper, so that
     * thread must have one, usually the main thread.
     */
    private val handler: Handler = Handler()

    fun setup() {
        // Both callbacks come asynchronously after bindService; until onServiceConnected succeeds,
        // iabService stays null and queries return empty lists.
        serviceConn = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                DnBUtils.w("$name service disconnected.")
                iabService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                DnBUtils.d("$name service connected.")
                try {
                    iabService = IInAppBillingService.Stub.asInterface(service)

                    val packageName = ctx.packageName
                    val iabDnbSupported = iabService?.isBillingSupported(API_VERSION3, packageName, Sku.Type.inapp.name)
                    // Any reply other than OK, or a null service, leaves billing disabled by
                    // clearing iabService.
                    if (iabDnbSupported == BillingResponse.OK.code) {
                        restorePurchases()
                        registerBroadcastReceiver()
                    } else {
                        DnBUtils.e("Error checking for billing v3 support.")
                        iabService = null
                    }
                } catch (e: Exception) {
                    DnBUtils.e("Exception while setting up in-app billing", e)
                }
            }
        }

        // The intent is limited to the Play package, and its resolution is checked first, so
        // binding only happens on devices that have the service.
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage(GOOGLE_PLAY_PKG_NAME)
        val resolveInfo = ctx.packageManager.queryIntentServices(serviceIntent, 0)
        if (resolveInfo?.isNotEmpty() == true) {
            DnBUtils.d("Binding ${ctx.packageName} activity to Billing service.")
            ctx.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)
        } else {
            DnBUtils.e("Billing service unavailable on device.")
        }
    }

    /**
     * Unbinding is skipped when iabService is already null, for example after a disconnect or a
     * failed support check.
     */
    fun dispose() {
        if (broadcastReceiver != null) {
            DnBUtils.d("Unbinding broadcast receiver.")
            ctx.unregisterReceiver(broadcastReceiver)
        }
        if (iabService != null) {
            DnBUtils.d("Unbinding service from context.")
            ctx.unbindService(serviceConn)
        }
        serviceConn = null
        iabService = null
    }

    ///Subscribe for Purchases/Transaction Broadcast receiver
    fun registerBroadcastReceiver() {
        DnBUtils.d("Registering the broadcast receiver for IAB.")
        broadcastReceiver = IabBroadcastReceiver(listener)
        val broadcastIntentFilter = IntentFilter(IabBroadcastReceiver.ACTION)
        ctx.registerReceiver(broadcastReceiver, broadcastIntentFilter)
    }

    /**
     * Runs only once per process, while DnBApp.iabSkus is still empty. It runs on a new thread
     * because the billing binder calls block.
     */
    private fun restorePurchases() {
        if (DnBApp.iabSkus.isEmpty()) {
            Thread(Runnable {
                try {
                    DnBUtils.d("Querying all the products details.")
                    val skuDetails = querySkuDetails(Product.values())
                    DnBUtils.d("Returned ${skuDetails.size} In-App products.")
                    // If fewer SKUs come back than Product defines, the returned count is sent as
                    // an analytics event. For example, 3 of 5 sends label "3".
                    if (skuDetails.size != Product.values().size) {
                        GoogleAnalytics.trackEvent("IAP", "GetSkuDetails", skuDetails.size.toString(), 1L)
                    }
                    DnBApp.iabSkus.addAll(skuDetails)

                    DnBUtils.d("Querying owned In-App purchases.")
                    val ownedPurchases = queryPurchases(Sku.Type.inapp)
                    consumeDnbPurchases(ownedPurchases)
                    DnBUtils.d("Restore purchase completed.")
                } catch (e: Exception) {
                    DnBUtils.e("Error initializing In-App billing products", e)
                }
            }).start()
        }
    }

    /**
     * Adfree is never consumed, so it stays owned and is found again on each restore. Other
     * products are consumed first, and coins are credited only if the consume call returns OK.
     */
    @Throws(RemoteException::class)
    fun consumeDnbPurchases(ownedPurchases: List<Purchase>) {
        ownedPurchases.forEach {
            val product = it.product!!
            if (product == Product.Adfree) { //Adfree Purchases
                // The ads flag is flipped only while it is still on, so restoring an owned Adfree
                // purchase again does not fire the listener again.
                if (Persistence.loadDisplayAds()) {
                    DnBUtils.d("Removing Ads from the application")
                    Persistence.saveDisplayAds(false)
                    if (listener != null) updateUI(listener, it)
                }
                return@forEach
            } //Adfree Purchases

            var isConsumed = consume(it)
            if (isConsumed) {
                Consumables.addToBalance(product.count)
                if (listener != null) updateUI(listener, it)
            } else {
                if (listener != null) errorUI(listener, "Purchase consumption failed.")
            }
        }
    }

    //Query sku details
    @Throws(RemoteException::class, JSONException::class)
    fun querySkuDetails(products: Array<Product>): List<Sku> {
        return if (iabService != null) {
            val skuQuery = Bundle()
            // Turns the products into their id strings for the ITEM_ID_LIST request key.
            val skuList = ArrayList<String>(products.size)
            products.forEach { skuList.add(it.id) }
            skuQuery.putStringArrayList(SKU_ITEM_LIST, ArrayList(skuList))
            // Every query uses the inapp type, so subscription SKUs are never requested here.
            val skuDetails = iabService!!.getSkuDetails(API_VERSION3, ctx.packageName, Sku.Type.inapp.name, skuQuery)
            getResponseSkuDetails(skuDetails)
        } else {
            DnBUtils.e("Can't query the sku details. In-App billing service is not initialized.")
            emptyList()
        }
    }

    //Launch PlayStore & Perform purchase for the sku product type and id
    @JvmOverloads
    fun purchaseSku(sku: Sku, requestCode: Int = INAPP_REQUEST_CODE, developerPayload: String = "") {
        try { //launchPurchaseFlow
            val buyIntentBundle = iabService!!.getBuyIntent(API_VERSION3, ctx.packageName, sku.product!!.id, sku.type.name, developerPayload)
            val pendingIntent = getPendingIntent(buyIntentBundle)
            DnBUtils.d("Starting purchase flow for sku: ${sku.product}")
            (ctx as Activity).startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
        } catch (e: Exception) {
            if (listener != null) errorUI(listener, "${sku.product} sku purchase failed.", e)
        }
    }

    ///Consume only ONETIME inapp purchases
    @Throws(RemoteException::class)
    fun consume(purchase: Purchase): Boolean {
        when (purchase.itemType) {
            Sku.Type.subs -> {
                DnBUtils.w("Subscription ${purchase.product} can't be consumed.")
            }

            Sku.Type.inapp -> {
                DnBUtils.d("Consuming ${purchase.itemType} purchase ${purchase.product}")
                val res = iabService!!.consumePurchase(API_VERSION3, ctx.packageName, purchase.token)
                DnBUtils.d("Consume purchase(${purchase.product}) response code: $res")
                return (res == BillingResponse.OK.code)
            }
        }
        return false
    }

    @Throws(RemoteException::class, JSONException::class)
    fun queryPurchases(type: Sku.Type = Sku.Type.inapp): List<Purchase> {
        return if (iabService != null) {
            // No continuation token is sent, and ownedPurchases ignores INAPP_CONTINUATION_TOKEN,
            // so only the first page of owned items is read.
            val ownedItems = iabService!!.getPurchases(API_VERSION3, ctx.packageName, type.name, null)
            ownedPurchases(ownedItems, type)
        } else {
            DnBUtils.e("Can't query purchase details. In-App billing service is not initialized.")
            emptyList()
        }
    }

    /**
     * Only INAPP_REQUEST_CODE is handled, so purchaseSku calls with another request code are
     * logged and dropped here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == INAPP_REQUEST_CODE) {
            when (resultCode) {
                // Parsing, verification and consumption run off the calling thread because consume
                // makes a blocking binder call.
                Activity.RESULT_OK -> Thread(Runnable {
                    try {
                        val purchase = getPurchase(data)
                        if (purchase.verify()) {
                            consumeDnbPurchases(listOf(purchase))
                        } else {
                            if (listener != null) errorUI(listener, "Purchase signature verification FAILED for sku ${purchase.product}")
                        }
                    } catch (ex: Exception) {
                        if (listener != null) errorUI(listener, "Purchase consumption failed", ex)
                    }
                }).start()

                Activity.RESULT_CANCELED -> DnBUtils.e("Purchase cancelled. Response code: ${getResponseCode(data)}")
                else -> DnBUtils.e("Purchase failed. Result code: $resultCode")
            }
        } else {
            DnBUtils.w("Invalid requestCode: $requestCode on IAB activity result.")
        }
    }

    /**
     * Returns whether the callback was queued on the handler, not whether the listener ran.
     */
    fun updateUI(listener: IabListener, purchase: Purchase): Boolean {
        return handler.post {
            listener.onIabPurchaseComplete(purchase)
        }
    }

    fun errorUI(listener: IabListener, msg: String, ex: Exception? = null) {
        if (ex != null) {
            DnBUtils.e(msg, ex)
        } else {
            DnBUtils.e(msg)
        }

        handler.post {
            listener.onIabError(msg, ex)
        }
    }

    /* Getters of the bundle returned from IabService*/
    //RESPONSE_CODE
    fun getResponseCode(bundle: Bundle): BillingResponse {
        return BillingResponse.get(bundle.getInt(RESPONSE_CODE, BillingResponse.OK.code))
    }

    fun getResponseOK(bundle: Bundle): Boolean {
        return getResponseCode(bundle) == BillingResponse.OK
    }

    @Throws(JSONException::class)
    fun getResponseSkuDetails(bundle: Bundle): List<Sku> {
        // A missing DETAILS_LIST on an OK reply gives an empty list. A non-OK reply throws, and
        // querySkuDetails passes the exception on.
        if (getResponseOK(bundle)) return bundle.getStringArrayList(SKU_DETAILS_LIST)?.map { Sku(it) } ?: emptyList()
        throw Exception("Returned error code: ${getResponseCode(bundle)} for responseSkuDetails.")
    }

    fun getPendingIntent(bundle: Bundle): PendingIntent {
        // Throws instead of returning null, so purchaseSku's catch reports a failed buy request.
        if (getResponseOK(bundle)) return bundle.getParcelable<PendingIntent?>(BUY_INTENT)!!
        throw Exception("Returned error code: ${getResponseCode(bundle)} for pendingIntent response.")
    }

    @Throws(JSONException::class)
    fun ownedPurchases(bundle: Bundle, type: Sku.Type): List<Purchase> {
        if (getResponseOK(bundle)) {
            val ownedSkus = bundle.getStringArrayList(INAPP_ITEM_LIST)
            val purchaseDataList = bundle.getStringArrayList(INAPP_PURCHASE_DATA_LIST)
            val signatureList = bundle.getStringArrayList(INAPP_SIGNATURE_LIST)

            // zip stops at the shortest list, so lists of sizes 3, 3 and 2 give two purchases.
            // Purchases that fail signature verification are then dropped.
            return ownedSkus.zip(purchaseDataList).zip(signatureList).map {
                val (sku, purchaseData) = it.first
                val signature = it.second
                DnBUtils.d("Creating owned purchase for sku: $sku")
                Purchase(type, purchaseData, signature)
            }.filter {
                val isVerified = it.verify()
                if (!isVerified) DnBUtils.e("Purchase signature verification failed for ${it.product}")
                isVerified
            }
        }
        DnBUtils.e("Returned response code: ${getResponseCode(bundle)} when querying purchases.")
        return emptyList()
    }

    /**
     * Unlike the Bundle version, a missing code in an Intent counts as ERROR, so a purchase result
     * without RESPONSE_CODE is rejected.
     */
    fun getResponseCode(intent: Intent): BillingResponse {
        return BillingResponse.get(intent.getIntExtra(RESPONSE_CODE, BillingResponse.ERROR.code))
    }

    fun getResponseOK(intent: Intent): Boolean {
        return getResponseCode(intent) == BillingResponse.OK
    }

    @Throws(JSONException::class)
    fun getPurchase(data: Intent): Purchase {
        if (getResponseOK(data)) {
            DnBUtils.d("Successful result code from purchase activity.")
            val type = Sku.Type.inapp
            val purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA)
            val signature = data.getStringExtra(INAPP_SIGNATURE)
            return Purchase(type, purchaseData, signature)
        }
        throw Exception("Returned response code: ${getResponseCode(data)} for purchase data.")
    }
}
