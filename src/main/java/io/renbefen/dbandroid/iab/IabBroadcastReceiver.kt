/*
 * Forwards the purchases-updated broadcast to an optional IabListener without reading the intent;
 * with a null listener it does nothing.
 */
package io.renbefen.dbandroid.iab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class IabBroadcastReceiver(private val mListener: IabListener?) : BroadcastReceiver() {
    companion object {
        val ACTION = "com.android.vending.billing.PURCHASES_UPDATED"
    }

    override fun onReceive(context: Context, intent: Intent) {
        mListener?.onIabPurchaseUpdated()
    }
}
