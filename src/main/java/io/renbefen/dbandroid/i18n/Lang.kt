/*
 * Maps locale tags to the app's supported languages and their display strings. Tag and Locale
 * lookups fall back to English when nothing matches, and the language and country are split out of
 * the tag.
 */
package io.renbefen.dbandroid.i18n

import java.util.Locale

enum class Lang(val locale: String, val desc: String, val fullDesc: String) {
    ChineseSimplified("zh-CN", "中文（简体）", "语言：中文（简体）"),
    ChineseTraditional("zh-TW", "中文（繁體）", "語言：中文（繁體）"),
    English("en", "English", "Language: English"),
    Malayalam("ml-IN", "മലയാളം", "ഭാഷ: മലയാളം");

    val language: String get() = locale.split("-")[0]

    val country: String
        get() {
            val l = locale.split("-")
            // A tag with no hyphen, such as "en", gives an empty country.
            return if (1 <= l.lastIndex) l[1] else ""
        }

    companion object {
        operator fun get(locale: String): Lang = Lang.values().firstOrNull { it.locale.equals(locale, true) } ?: English

        /**
         * An English Locale returns English whatever its country; otherwise a Locale such as ml_IN
         * becomes "ml-IN" and is matched ignoring case.
         */
        operator fun get(locale: Locale): Lang = if (locale.language == Locale.ENGLISH.language) English else get("${locale.language}-${locale.country}")

        @JvmStatic fun toArray(): Array<String> = Lang.values().map { it.desc }.toTypedArray()
    }
}
