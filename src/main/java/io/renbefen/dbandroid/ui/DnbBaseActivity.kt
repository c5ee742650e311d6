/*
 * An abstract activity base that inflates the layout a subclass names, keeps the window fullscreen
 * with the navigation bar hidden, runs an optional banner ad and offers shared helpers for
 * analytics, in-app purchase dialogs, screenshots, store links and logging. In onCreate, the
 * layout id gives a resource entry name that becomes the analytics screen name. The layout is then
 * inflated, the decor view is wired to restore immersive mode, and the ad view is looked up.
 * Immersive mode is applied again from the visibility listener, on window focus gain and in
 * onResume. mDecorView and mAdView are set only in onCreate, so helpers that use them do nothing
 * when called earlier.
 */
package io.renbefen.dbandroid.ui

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import io.renbefen.dbandroid.DnBApp
import io.renbefen.dbandroid.Persistence
import io.renbefen.dbandroid.R
import io.renbefen.dbandroid.Settings
import io.renbefen.dbandroid.asset.Font
import io.renbefen.dbandroid.asset.Sound
import io.renbefen.dbandroid.iab.IabHelper
import io.renbefen.dbandroid.iab.Product
import io.renbefen.dbandroid.iab.Sku

import java.io.ByteArrayOutputStream

import kotlin.jvm.JvmField

abstract class DnbBaseActivity : AppCompatActivity() {

    /**
     * Entry name of the layout, for example "activity_main" for R.layout.activity_main; it is used
     * as the analytics screen name and in screenshot error logs.
     */
    @JvmField protected var resLayoutName: String? = null
    /**
     * Read from DnBApp once, when the activity object is constructed.
     */
    @JvmField protected val mTracker: Tracker = DnBApp.tracker
    @JvmField protected var mDecorView: View? = null
    /**
     * KitKat (API 19) or newer; enableImmersiveMode uses this to choose between its two flag sets.
     */
    @JvmField protected val immersiveModeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    @JvmField protected var mAdView: AdView? = null
    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    @JvmField protected val mHandler = Handler(Looper.getMainLooper())

    @JvmField val TAG = "DotsAndBoxes"
    /**
     * Request code passed with the storage permission request in verifyStoragePermission.
     */
    @JvmField val STORAGE_PERM_REQ_CODE = 10

    /**
     * Must return a valid layout id, because onCreate resolves its entry name and inflates it.
     */
    abstract protected fun getLayoutResource(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        d("Creating ${javaClass.simpleName}...")

        val resId = getLayoutResource()
        // Computed before trackView, so the first screen hit carries the layout name.
        resLayoutName = resources.getResourceEntryName(resId)

        trackView()

        setContentView(resId)

        mDecorView = window.decorView
        mDecorView?.fitsSystemWindows = true

        // re-enable immersive mode whenever the navigation bar becomes visible again
        mDecorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0) {
                // The user can swipe the navigation bar back, which clears the hide flag; the bar
                // is hidden again as soon as that happens.
                enableImmersiveMode()
            }
        }

        enableImmersiveMode()

        // set portrait mode for all activities by default, if necessary it can overriden in the activities
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Makes the volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        // The safe cast yields null for layouts without an AdView under this id, and every ad call
        // below then does nothing.
        mAdView = findViewById(R.id.adView) as? AdView
        renderAdview()
    }

    /**
     * With ads allowed, reloadAd=false leaves the current ad in place; with ads turned off, a
     * visible ad view is set to GONE so it takes no space.
     */
    fun renderAdview(reloadAd: Boolean = true) {
        mAdView?.let { adView ->
            if (Persistence.loadDisplayAds()) {
                if (reloadAd) {
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }
            } else if (adView.visibility == View.VISIBLE) {
                adView.visibility = View.GONE
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // hide navigation
        if (hasFocus) {
            enableImmersiveMode()
        }
    }

    private fun addGestureListener() {
        val gd = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                mDecorView?.let { decorView ->
                    val visible = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
                    dd("System UI ${if (visible) "is" else "is not"} visible")
                }
                return true
            }
        })
        mDecorView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gd.onTouchEvent(event)
            }
        })
    }

    /**
     * The ad is paused before the activity pauses and destroyed before it is torn down.
     */
    override fun onPause() {
        mAdView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        enableImmersiveMode()
        mAdView?.resume()
    }

    override fun onDestroy() {
        mAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Restart the activity without a two-way-transaction animation
     */
    fun restartActivity() {
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    /**
     * Below API 19 only the status bar can be hidden. From API 19, the layout and immersive-sticky
     * flags also hide the navigation bar until the user swipes. The setFlags mask sets
     * LAYOUT_IN_SCREEN and clears LAYOUT_NO_LIMITS.
     */
    fun enableImmersiveMode() {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        if (immersiveModeSupported) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mDecorView?.systemUiVisibility = flags
    }

    /**
     * Keeps the stable fullscreen layout flags, so content does not move, but drops the hide flags
     * so both bars show again.
     */
    fun disableImmersiveMode() {
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mDecorView?.systemUiVisibility = flags
    }

    /**
     * focus=true shows the soft keyboard for the view and false hides it using the view's window
     * token; a null view does nothing.
     */
    @JvmOverloads fun toggleKeyboard(view: View? = mDecorView, focus: Boolean = true) {
        view?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (focus) {
                imm.showSoftInput(view, 0)
            } else {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * A null helper only logs an error. An empty list shows a notice with just an OK button.
     * Otherwise each sku becomes one label in list order, so a tapped index maps straight back to
     * skus[index].
     */
    protected fun showInAppProducts(skus: List<Sku>, iab: IabHelper?) {
        if (iab != null) {
            if (skus.isEmpty()) {
                DnBAlert().apply {
                    title = this@DnbBaseActivity.getString(R.string.alert_noproducts_title)
                    message = this@DnbBaseActivity.getString(R.string.alert_noproducts_message)
                    okText = this@DnbBaseActivity.getString(R.string.alert_ok)
                    cancelText = null
                }.showImmersive(this, Settings.Delays.toastIAPDuration)
            } else {
                skus.map {
                    if (it.product == Product.Adfree) {
                        getString(R.string.alert_remove_ads_message, it.price)
                    } else {
                        // purchase x undos
                        getString(R.string.alert_purchase_currency, it.product?.count, getString(R.string.undos), it.price)
                    }
                }.apply {
                    // Dismissal is posted to the main handler, while the purchase starts at once
                    // from the click callback.
                    ListDialog().apply {
                        items = toTypedArray()
                        onClick = { dialog, index ->
                            mHandler.post { dialog.dismiss() }
                            iab.purchaseSku(skus[index])
                        }
                        cancelText = this@DnbBaseActivity.getString(R.string.alert_cancel)
                    }.showImmersive(this@DnbBaseActivity)
                }
            }
        } else {
            e("In-App billing is not initialized!")
        }
    }

    /**
     * Tells that the store could not complete a purchase or a restore.
     */
    fun showInAppError() {
        // Sets no OK text, unlike the empty-products alert, and no cancel button.
        DnBAlert().apply {
            title = this@DnbBaseActivity.getString(R.string.alert_in_app_error_title)
            message = this@DnbBaseActivity.getString(R.string.alert_in_app_error_message)
            cancelText = null
        }.showImmersive(this, Settings.Delays.toastIAPDuration)
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun verifyStoragePermission() {
        // Before Android 6.0 storage permissions are granted at install, so nothing is asked. Only
        // write access is checked, but read and write are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have write permission
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERM_REQ_CODE)
            }
        }
    }

    /**
     * Take screenshot of a current view and hide the ad view temporarily
     * @param includeAdView keep the ad view visible in the screenshot
     * @return PNG byte array of the current view
     */
    @JvmOverloads fun screenshot(includeAdView: Boolean = false): ByteArray {
        // Returns an empty array when there is no decor view or when capturing fails. The ad view
        // is hidden only for the capture and then gets back the visibility it had.
        mDecorView?.let { view ->
            var bytes = ByteArray(0)
            // With no ad view this defaults to GONE; the later restore goes through a null-safe
            // call, so it has no effect then.
            val adVisibility = mAdView?.visibility ?: View.GONE
            try {
                if (!includeAdView) mAdView?.visibility = View.GONE
                view.isDrawingCacheEnabled = true
                view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
                // This must run while the drawing cache is enabled, since the cache is disabled in
                // the finally block.
                val bitmap = Bitmap.createBitmap(view.drawingCache)
                val bos = ByteArrayOutputStream()
                // PNG is lossless, so the quality value 50 is ignored by the compressor.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos)
                bytes = bos.toByteArray()
            } catch (ex: Exception) {
                e("Error taking $resLayoutName view screenshot", ex)
                // Covers a null drawing cache as well, since createBitmap then throws and the
                // caller gets an empty array.
                bytes = ByteArray(0)
            } finally {
                view.isDrawingCacheEnabled = false
                if (!includeAdView) mAdView?.visibility = adVisibility
            }
            return bytes
        }
        return ByteArray(0)
    }

    /**
     * The label and value are always sent, as "" and 0 when the caller omits them.
     */
    @JvmOverloads fun trackEvent(cat: String, act: String, label: String = "", value: Long = 0) {
        mTracker.send(HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(act)
                .setLabel(label)
                .setValue(value)
                .build())
    }

    fun trackView() {
        // The screen name stays set on the tracker, so later event hits are tagged with this
        // layout too.
        mTracker.setScreenName(resLayoutName)
        mTracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    fun playSound(sound: Sound.Type) {
        Sound.play(sound)
    }

    /**
     * Tries the store app's market scheme first; if starting it throws, it logs and opens the web
     * page for the same id instead.
     */
    @JvmOverloads fun openPlayStoreApp(id: String = packageName) {
        try {
            startActivity(getPlayApp("market://details?id=" + id))
        } catch (ex: Exception) {
            e("Can't open the play store app:  $id", ex)
            startActivity(getPlayApp("https://play.google.com/store/apps/details?id=" + id))
        }
    }

    fun getPlayApp(url: String): Intent {
        val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The store opens as a separate document task that is not kept in this app's back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        return goToMarket
    }

    fun getTypeface(font: Font.Type): Typeface = Font.getTypeface(font)

    /**
     * Debug log with if (Debug.isDebuggerConnected()) wrapper.
     * Use it instead of d() most of the time
     */
    fun dd(msg: String) {
        // Logs only while a debugger is attached.
        if (Debug.isDebuggerConnected()) d(msg)
    }

    /**
     * All log helpers write under the TAG value.
     */
    fun i(msg: String) = Log.i(TAG, msg)
    fun i(msg: String, tr: Throwable) = Log.i(TAG, msg, tr)

    fun v(msg: String) = Log.v(TAG, msg)
    fun v(msg: String, tr: Throwable) = Log.v(TAG, msg, tr)

    fun w(msg: String) = Log.w(TAG, msg)
    fun w(msg: String, tr: Throwable) = Log.w(TAG, msg, tr)

    fun d(msg: String) = Log.d(TAG, msg)
    fun d(msg: String, tr: Throwable) = Log.d(TAG, msg, tr)

    fun e(msg: String) = Log.e(TAG, msg)
    fun e(msg: String, tr: Throwable) = Log.e(TAG, msg, tr)

}
