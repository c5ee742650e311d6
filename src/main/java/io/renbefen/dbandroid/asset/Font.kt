/*
 * Maps each on-screen text role to a typeface loaded from the app's fonts asset folder and a text
 * size taken from Settings. The Type enum names each bundled font file, and its typeface property
 * loads the file through getTypeface on every read, with no caching here. Each role getter returns
 * a typeface and size pair. Most switch to Uroob with six extra points when the current language
 * is Malayalam, while the balance and display-name getters use one font in every language.
 */
package io.renbefen.dbandroid.asset

import android.content.Context
import android.graphics.Typeface
import io.renbefen.dbandroid.DnBApp
import io.renbefen.dbandroid.Settings
import io.renbefen.dbandroid.i18n.Lang
import io.renbefen.dbandroid.i18n.Localize

object Font {
    /**
     * Read once, when Font is first touched, so DnBApp.context must already be set by then.
     */
    val context: Context = DnBApp.context

    enum class Type(
        val fileName: String) {

        ContrailOne_Regular("ContrailOne-Regular.ttf"),
        NotoSans_Regular("NotoSans-Regular.ttf"),
        NotoSans_Italic("NotoSans-Italic.ttf"),
        NotoSans_BoldItalic("NotoSans-BoldItalic.ttf"),
        OpenSans_Semibold("OpenSans-Semibold.ttf"),
        OpenSans_SemiboldItalic("OpenSans-SemiboldItalic.ttf"),
        Orbitron_Regular("Orbitron-Regular.ttf"),
        Play_Bold("Play-Bold.ttf"),
        Teko_Medium("Teko-Medium.ttf"),
        Uroob("Uroob.ttf");

        /**
         * This is computed, not stored: each access opens the asset again and returns a new
         * Typeface, so callers that reuse a font should keep the result.
         */
        val typeface: Typeface
            get() = getTypeface(this)
    }

    fun getTypeface(font: Type): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/${font.fileName}")
    }

    @JvmStatic
    fun getMenuButtonFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            // Example: with a menuButtonFontSize of 18, Malayalam gets Uroob at 24, and every
            // other language gets OpenSans_SemiboldItalic at 18.
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.menuButtonFontSize + 6)
            else -> Pair(Type.OpenSans_SemiboldItalic.typeface, Settings.menuButtonFontSize)
        }
    }

    @JvmStatic
    fun getVCTitleFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.vcTitleFontSize + 6)
            else -> Pair(Type.OpenSans_SemiboldItalic.typeface, Settings.vcTitleFontSize)
        }
    }

    @JvmStatic
    fun getStatsFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.statsFontSize + 6)
            else -> Pair(Type.ContrailOne_Regular.typeface, Settings.statsFontSize)
        }
    }

    @JvmStatic
    fun getMadeByFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.madeByFontSize + 6)
            else -> Pair(Type.Play_Bold.typeface, Settings.madeByFontSize)
        }
    }

    @JvmStatic
    fun getSharePromptFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.sharePromptFontSize + 6)
            else -> Pair(Type.OpenSans_SemiboldItalic.typeface, Settings.sharePromptFontSize)
        }
    }

    @JvmStatic
    fun getResultLabelFont(): Pair<Typeface, Float> {
        return when(Localize.language) {
            Lang.Malayalam -> Pair(Type.Uroob.typeface, Settings.resultLabelFontSize + 6)
            else -> Pair(Type.OpenSans_SemiboldItalic.typeface, Settings.resultLabelFontSize)
        }
    }

    @JvmStatic
    fun getBalanceLabelFont(): Pair<Typeface, Float> {
        // There is no language branch, so Malayalam text here still uses OpenSans_Semibold.
        return Pair(Type.OpenSans_Semibold.typeface, Settings.balanceLabelFontSize)
    }

    @JvmStatic
    fun getDisplayNameFont(): Pair<Typeface, Float> {
        return Pair(Type.OpenSans_Semibold.typeface, Settings.displayNameFontSize)
    }
}
