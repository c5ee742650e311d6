/*
 * Parses one JSON product-details string into read-only fields at construction and keeps the raw
 * text for toString.
 */
package io.renbefen.dbandroid.iab

import org.json.JSONObject

class Sku(val json: String) {
    val product: Product?
    val type: Type
    val price: String
    val priceAmountMicros: Long
    val title: String
    val description: String
    val priceCurrencyCode: String

    init {
        val o = JSONObject(json)
        product = Product[o.optString("productId")]
        // valueOf throws IllegalArgumentException unless the type text is exactly inapp or subs,
        // so a missing or unknown type fails construction.
        type = Type.valueOf(o.optString("type"))
        price = o.optString("price")
        priceAmountMicros = o.optLong("price_amount_micros")
        title = o.optString("title")
        description = o.optString("description")
        priceCurrencyCode = o.optString("price_currency_code")
    }

    override fun toString(): String {
        return "SkuDetails: $json"
    }

    enum class Type {
        inapp,
        subs
    }
}
