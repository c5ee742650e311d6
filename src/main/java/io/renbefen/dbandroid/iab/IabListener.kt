/*
 * Callbacks for billing errors, completed purchases and purchase updates.
 */
package io.renbefen.dbandroid.iab

interface IabListener {
    fun onIabError(message: String, e: Exception? = null)
    fun onIabPurchaseComplete(purchase: Purchase)
    fun onIabPurchaseUpdated()
}
