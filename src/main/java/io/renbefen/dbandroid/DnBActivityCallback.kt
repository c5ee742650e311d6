package io.renbefen.dbandroid

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Sees every screen of the app as it is created, before its layout and texts are built.
 */
class DnBActivityCallback : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        DnBUtils.d("${activity.javaClass.simpleName} created")
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
