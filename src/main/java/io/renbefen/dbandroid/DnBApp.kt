/*
 * Sets up process-wide state when the app starts: stores the application context and an analytics
 * tracker in companion fields, registers activity lifecycle callbacks, and initializes Settings
 * with the physical screen size. The companion also keeps a mutable SKU list from which two
 * price-sorted views are derived.
 */
package io.renbefen.dbandroid

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import io.renbefen.dbandroid.iab.Product
import io.renbefen.dbandroid.iab.Sku

class DnBApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // Assigned before Settings.initialize, which receives it; reading context or tracker
        // before onCreate has run throws, since both are lateinit.
        context = applicationContext
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker)
        tracker.enableAdvertisingIdCollection(true)

        registerActivityLifecycleCallbacks(DnBActivityCallback())

        // initialize settings with the real screen size
        val p = Point()
        (getSystemService(Application.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getRealSize(p)
        DnBUtils.d("Initializing Settings with ScreenSize: (${p.x} x ${p.y})")
        Settings.initialize(p.x, p.y, context)
    }

    companion object {
        @JvmStatic
        val iabSkus: ArrayList<Sku> = arrayListOf()
        @JvmStatic
        val adSkus: List<Sku>
            get() = iabSkus.filter { it.product == Product.Adfree }.sortedBy { it.price }
        @JvmStatic
        val undoSkus: List<Sku>
            get() = iabSkus.filter { it.product != Product.Adfree }.sortedBy { it.price }

        @JvmStatic
        lateinit var context: Context
        @JvmStatic
        lateinit var tracker: Tracker
    }
}
