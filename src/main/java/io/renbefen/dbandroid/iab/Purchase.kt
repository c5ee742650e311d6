/*
 * Parses a store purchase record from its JSON text into typed fields at construction. The raw
 * JSON and its signature are kept so that verify can check them through Security. Missing fields
 * become empty strings, zero or false, and an unrecognised productId leaves product null.
 */
package io.renbefen.dbandroid.iab

import org.json.JSONObject

class Purchase(val itemType: Sku.Type, val jsonPurchaseInfo: String, val signature: String) {
    val orderId: String
    val packageName: String
    val product: Product?
    val purchaseTime: Long
    val purchaseState: Int
    val developerPayload: String
    /** Read from "token", falling back to "purchaseToken". **/
    val token: String
    val isAutoRenewing: Boolean

    init {
        // Throws JSONException when the text is not a JSON object, so construction fails on
        // malformed input.
        val o = JSONObject(jsonPurchaseInfo)
        orderId = o.optString("orderId")
        packageName = o.optString("packageName")
        product = Product.get(o.optString("productId"))
        purchaseTime = o.optLong("purchaseTime")
        purchaseState = o.optInt("purchaseState")
        developerPayload = o.optString("developerPayload")
        token = o.optString("token", o.optString("purchaseToken"))
        isAutoRenewing = o.optBoolean("autoRenewing")
    }

    override fun toString(): String = "PurchaseInfo(type:$itemType): $jsonPurchaseInfo"

    fun verify(): Boolean = Security.verifyPurchase(jsonPurchaseInfo, signature)

    fun verifyDevPayload(): Boolean = developerPayload == ""
    // TODO: Verify the payload.
}
