/*
 * Switches the app's language by changing the locale in the shared context's resource
 * configuration and then saving the choice through Persistence. The no-argument setLanguage
 * reapplies the saved language, and resetLanguage applies the language that matches the device's
 * default Locale.
 */
package io.renbefen.dbandroid.i18n

import android.content.Context
import io.renbefen.dbandroid.DnBApp
import io.renbefen.dbandroid.GoogleAnalytics
import io.renbefen.dbandroid.Persistence
import java.util.Locale

object Localize {
    val context: Context = DnBApp.context

    @JvmStatic fun setLanguage(lang: Lang) {
        // The analytics event is sent before the configuration changes, so it is recorded even for
        // the language already in use.
        GoogleAnalytics.trackEvent("Settings", "Change Language", lang.desc, 1)

        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = Locale(lang.language, lang.country)
        resources.updateConfiguration(configuration, null)

        Persistence.saveAppLang(lang)
    }

    @JvmStatic fun setLanguage() = setLanguage(Persistence.loadAppLang())

    /**
     * Reads the live configuration, so a locale with no matching entry reports as English.
     */
    @JvmStatic val language: Lang get() = context.resources.configuration.locale.let { Lang.get(it) }

    @JvmStatic fun resetLanguage() {
        val defLang = Locale.getDefault().let { Lang.get(it) }
        setLanguage(defLang)
    }

    @JvmStatic fun loadLanguage(): Lang = Persistence.loadAppLang()
}
