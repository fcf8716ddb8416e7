package com.qualeno.messenger.ui.settings

/**
 * Display text of the call ringtone values stored in SettingsPrefs.callRingtone
 * ("Default", "Silent", "Classic", "Digital", "Bright"); an unknown value shows as stored.
 */
object CallRingtonePresets {
    fun label(value: String): String = when (value) {
        "Default" -> "Default (system ringtone)"
        "Silent" -> "Silent"
        "Classic" -> "Classic"
        "Digital" -> "Digital"
        "Bright" -> "Bright"
        else -> value
    }
}
