package io.renbefen.dbandroid.ui

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import io.renbefen.dbandroid.R
import io.renbefen.dbandroid.Settings
import kotlin.jvm.JvmStatic

/**
 * Built through show(), which also schedules the dismissal. The public no-argument constructor is
 * for the system re-creating the fragment, and such a toast closes at once.
 */
class DnBToast private constructor(val text:String) : DialogFragment() {
    constructor() : this("")

    init {
        val args = Bundle()
        args.putString("text", text)
        arguments = args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dnb_toast, container)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tv = view!!.findViewById<TextView>(R.id.dnb_toast_text)
        tv.text = text
        val window = dialog.window
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not focusable until showImmersive copies the activity's flags, so the system bars stay
        // hidden.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object {
        val handler = Handler()

        /**
         * With the default toastDuration of 1000, the toast is dismissed one second after showing,
         * unless it is no longer visible by then, also when the screen's state has been saved
         * meanwhile.
         */
        @JvmStatic fun show(activity: Activity, text: String, duration:Long = Settings.Delays.toastDuration) {
            val toast = DnBToast(text)
            toast.showImmersive(activity)
            handler.postDelayed({
                if (toast.isVisible)
                    toast.dismissAllowingStateLoss()
            }, duration)
        }
    }

    private fun showImmersive(activity: Activity) {
        show(activity.fragmentManager, "")
        // Runs the show transaction now so that dialog and its window exist below.
        fragmentManager.executePendingTransactions()

        // Take over the activity's immersive system UI flags, then make the dialog focusable
        val window = dialog.window
        window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
