package io.renbefen.dbandroid.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

/**
 * Only title and message go into the arguments bundle; button texts and actions live only in these
 * properties, so an alert that the system re-creates closes at once.
 */
class DnBAlert(
        var title:String = "Dots & Boxes",
        var message:String = "Do you want to continue?",
        var okText:String = "OK",
        var okAction:(DialogInterface) -> Unit = {d -> d.dismiss()},
        var cancelText:String? = "Cancel",
        var cancelAction:(DialogInterface) -> Unit = {d -> d.dismiss()}
) : DialogFragment() {
    var neutralText:String? = null
    var neutralAction:(DialogInterface) -> Unit = {d -> d.dismiss()}

    init {
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        arguments = args
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val alert = AlertDialog.Builder(activity)
        alert.setTitle(title)
        alert.setMessage(message)
        alert.setPositiveButton(okText, { d, i -> okAction(d)} )
        // A null cancelText leaves out the negative button, and the neutral button appears only
        // once neutralText is set.
        cancelText?.let { alert.setNegativeButton(it, { d, i -> cancelAction(d)}) }
        neutralText?.let { alert.setNeutralButton(it, { d, i -> neutralAction(d)})}
        val alertDialog = alert.create()
        // Not focusable until shown, so the system bars stay hidden while the dialog appears
        alertDialog.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        return alertDialog
    }

    companion object {
        /**
         * Handler() binds to the looper of the thread that first touches the companion, so delayed
         * dismissals run there.
         */
        val handler = Handler()
    }

    @JvmOverloads
    fun showImmersive(activity: Activity, duration:Long = -1) {
        show(activity.fragmentManager, "Alert")
        // Runs the show transaction now so that dialog and its window exist below.
        fragmentManager.executePendingTransactions()

        // Take over the activity's immersive system UI flags, then make the dialog focusable
        val window = dialog.window
        window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // -1 keeps the alert until a button or code dismisses it; any other value is a delay in
        // milliseconds. For example, 3000 dismisses after three seconds.
        if(duration != -1L)
            handler.postDelayed({ dialog?.dismiss() }, duration)
    }
}
