/*
 * Wraps android.util.Log so that every message carries the same tag. Each level has one overload
 * without and one with a Throwable.
 */
package io.renbefen.dbandroid

import android.os.Debug
import android.util.Log

object DnBUtils {
    @JvmStatic
    val TAG = "DotsAndBoxes"

    // logs only while a debugger is attached
    @JvmStatic
    fun dd(msg: String) {
        // Goes through d, so these messages land at debug level under the shared tag.
        if (Debug.isDebuggerConnected()) d(msg)
    }
    @JvmStatic
    fun i(msg: String) = Log.i(TAG, msg)
    @JvmStatic
    fun i(msg: String, tr: Throwable) = Log.i(TAG, msg, tr)
    @JvmStatic
    fun v(msg: String) = Log.v(TAG, msg)
    @JvmStatic
    fun v(msg: String, tr: Throwable) = Log.v(TAG, msg, tr)
    @JvmStatic
    fun w(msg: String) = Log.w(TAG, msg)
    @JvmStatic
    fun w(msg: String, tr: Throwable) = Log.w(TAG, msg, tr)
    @JvmStatic
    fun d(msg: String) = Log.d(TAG, msg)
    @JvmStatic
    fun d(msg: String, tr: Throwable) = Log.d(TAG, msg, tr)
    @JvmStatic
    fun e(msg: String) = Log.e(TAG, msg)
    @JvmStatic
    fun e(msg: String, tr: Throwable) = Log.e(TAG, msg, tr)
}
