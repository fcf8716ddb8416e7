/*
 * Builds a Context whose configuration carries the user's chosen app language, read from shared
 * preferences, or returns the base context unchanged when no specific language applies.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Per-app locale persisted in `messenger_settings` (`app_lang`).
 * `device` follows the system locale; other values are BCP-47 language tags.
 */
object AppLocale {
    private const val PREFS = "messenger_settings"
    private const val KEY_LANG = "app_lang"

    fun wrap(base: Context): Context {
        // Any failure while reading prefs yields an empty tag, which then falls through to
        // returning the base context.
        val lang = runCatching {
            base.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LANG, "device")
                ?.trim()
                .orEmpty()
        }.getOrDefault("")
        if (lang.isEmpty() || lang.equals("device", ignoreCase = true)) return base
        val locale = runCatching { Locale.forLanguageTag(lang) }.getOrNull() ?: return base
        if (locale.language.isNullOrBlank()) return base
        // Also replaces the JVM-wide default Locale, not only the locale of the returned context.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
