/*
 * Holds per-conversation notification overrides in private SharedPreferences under four prefixed
 * keys: tone, vibration, an alerts flag and a preview flag. A missing key means the app default
 * applies, so setters remove the key rather than store a default, and clear drops all four keys.
 * hasOverrides and summaryLine read back through the getters to build a settings subtitle. OPTIONS
 * and VIBRATE_OPTIONS list the choices, and "Default (app)" maps to no stored value.
 */
package com.qualeno.messenger.data

import android.content.Context

/** Per-chat notification overrides: tone, vibration, alerts and preview. */
class ChatToneStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun get(conversationUuid: String): String? = prefs.getString(toneKey(conversationUuid), null)
        ?.takeIf { it.isNotBlank() }

    fun set(conversationUuid: String, tone: String?) {
        val value = tone?.trim().orEmpty()
        prefs.edit().apply {
            // Blank input or "Default (app)" in any letter case deletes the key, so get returns
            // null and the app default applies. Other input is stored trimmed, so " Chime " is
            // saved as "Chime".
            if (value.isBlank() || value.equals("Default (app)", ignoreCase = true)) {
                remove(toneKey(conversationUuid))
            } else {
                putString(toneKey(conversationUuid), value)
            }
        }.apply()
    }

    fun getVibrate(conversationUuid: String): String? = prefs.getString(vibrateKey(conversationUuid), null)
        ?.takeIf { it.isNotBlank() }

    fun setVibrate(conversationUuid: String, mode: String?) {
        val value = mode?.trim().orEmpty()
        prefs.edit().apply {
            // The same rule as set applies here: the "Default (app)" label is never stored.
            if (value.isBlank() || value.equals("Default (app)", ignoreCase = true)) {
                remove(vibrateKey(conversationUuid))
            } else {
                putString(vibrateKey(conversationUuid), value)
            }
        }.apply()
    }

    /**
     * Defaults to true, so alerts stay on unless false was stored.
     */
    fun areNotificationsEnabled(conversationUuid: String): Boolean =
        prefs.getBoolean(notifyKey(conversationUuid), true)

    fun setNotificationsEnabled(conversationUuid: String, enabled: Boolean) {
        prefs.edit().putBoolean(notifyKey(conversationUuid), enabled).apply()
    }

    /** null = use app default; true/false = per-chat preview override. */
    fun showPreviewOverride(conversationUuid: String): Boolean? {
        // contains is checked first because getBoolean alone cannot tell a stored true from a
        // missing key.
        if (!prefs.contains(previewKey(conversationUuid))) return null
        return prefs.getBoolean(previewKey(conversationUuid), true)
    }

    fun setShowPreviewOverride(conversationUuid: String, show: Boolean?) {
        prefs.edit().apply {
            if (show == null) remove(previewKey(conversationUuid)) else putBoolean(previewKey(conversationUuid), show)
        }.apply()
    }

    fun clear(conversationUuid: String) {
        prefs.edit()
            .remove(toneKey(conversationUuid))
            .remove(vibrateKey(conversationUuid))
            .remove(notifyKey(conversationUuid))
            .remove(previewKey(conversationUuid))
            .apply()
    }

    /**
     * True when any setting differs from the default: alerts off, any stored preview value, or a
     * non-blank tone or vibration.
     */
    fun hasOverrides(conversationUuid: String): Boolean =
        !areNotificationsEnabled(conversationUuid) ||
            showPreviewOverride(conversationUuid) != null ||
            !get(conversationUuid).isNullOrBlank() ||
            !getVibrate(conversationUuid).isNullOrBlank()

    /** Short summary of the overrides, e.g. "tone Chime · vibrate Off". */
    fun summaryLine(conversationUuid: String): String {
        if (!hasOverrides(conversationUuid)) return "Using app defaults · Mute schedule (timed) is separate"
        // For example, alerts off, preview false and tone Chime give "alerts off · preview off ·
        // tone Chime".
        val parts = mutableListOf<String>()
        if (!areNotificationsEnabled(conversationUuid)) parts.add("alerts off")
        val pv = showPreviewOverride(conversationUuid)
        if (pv == true) parts.add("preview on")
        else if (pv == false) parts.add("preview off")
        get(conversationUuid)?.let { parts.add("tone $it") }
        getVibrate(conversationUuid)?.let { parts.add("vibrate $it") }
        return parts.joinToString(" · ")
    }

    private fun toneKey(conversationUuid: String) = PREFIX_TONE + conversationUuid
    private fun vibrateKey(conversationUuid: String) = PREFIX_VIB + conversationUuid
    private fun notifyKey(conversationUuid: String) = PREFIX_NOTIFY + conversationUuid
    private fun previewKey(conversationUuid: String) = PREFIX_PREVIEW + conversationUuid

    companion object {
        private const val PREFS = "messenger_chat_tones"
        private const val PREFIX_TONE = "tone_"
        private const val PREFIX_VIB = "vib_"
        private const val PREFIX_NOTIFY = "notify_"
        private const val PREFIX_PREVIEW = "preview_"
        val OPTIONS = listOf("Default (app)", "Default", "Note", "Chime", "Silent")
        val VIBRATE_OPTIONS = listOf("Default (app)", "Default", "Off")
    }
}
