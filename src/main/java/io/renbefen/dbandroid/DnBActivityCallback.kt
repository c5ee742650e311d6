package io.renbefen.dbandroid

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.renbefen.dbandroid.i18n.Localize

/**
 * Sees every screen of the app as it is created, before its layout and texts are built, and gives
 * it the stored language; the first screen after a start applies that language to the app again.
 */
class DnBActivityCallback : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        DnBUtils.d("${activity.javaClass.simpleName} created")
        val lang = Localize.loadLanguage()
        if (Localize.language != lang) Localize.setLanguage(lang)
        activity.resources.updateConfiguration(Localize.context.resources.configuration, activity.resources.displayMetrics)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
