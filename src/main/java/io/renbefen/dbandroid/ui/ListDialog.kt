package io.renbefen.dbandroid.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import io.renbefen.dbandroid.R

/**
 * Texts, items and actions live only in these properties, so a list that the system re-creates
 * closes at once.
 */
class ListDialog(
        var title: String? = null,
        var message: String? = null,
        var items: Array<String> = arrayOf(),
        var singleChoice: Boolean = true,
        var onClick: (DialogInterface, Int) -> Unit = { d, _ -> d.dismiss() },
        var okText: String? = null,
        var okAction: (DialogInterface) -> Unit = { it.dismiss() },
        var cancelText: String? = null,
        var cancelAction: (DialogInterface) -> Unit = { it.dismiss() }
) : DialogFragment() {

    companion object {
        val handler = Handler();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val builder = AlertDialog.Builder(activity)
        val items = items as Array<CharSequence>
        title?.let(builder::setTitle)
        message?.let(builder::setMessage)
        // -1 leaves no item preselected.
        if (singleChoice) builder.setSingleChoiceItems(items, -1, { d, i -> onClick(d, i) })
        else builder.setItems(items) { d, i -> onClick(d, i) }
        // Each button is added only when its text is non-null.
        okText?.let { builder.setPositiveButton(it) { dialog, _ -> okAction(dialog) } }
        cancelText?.let { builder.setNegativeButton(it) { dialog, _ -> cancelAction(dialog) } }
        val dialog = builder.create()
        // Starts non-focusable so the dialog cannot take focus before showImmersive copies the
        // activity's system UI flags onto it.
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.window.setWindowAnimations(R.style.ListDialogAnim)
        return dialog
    }

    @JvmOverloads
    fun showImmersive(activity: Activity, duration: Long = -1) {
        show(activity.fragmentManager, "ListDialog")

        // Runs the show transaction now, so dialog and its window exist before the next lines use
        // them.
        fragmentManager.executePendingTransactions()

        val window = dialog.window
        // Copy the original flags from the current activity
        window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility

        // Make the dialog focusable again once the flags are copied
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // -1 keeps the dialog until dismissed; any other value auto-dismisses it after that many
        // milliseconds, if still shown.
        if (duration != -1L)
            handler.postDelayed({ dialog?.dismiss() }, duration)
    }
}
