package com.qualeno.messenger.ui.settings

/**
 * Display text of the call vibrate values stored in SettingsPrefs.callVibrateMode
 * ("Default", "Short", "Long", "Off"); an unknown value shows as stored.
 */
object CallVibrationPresets {
    fun label(value: String): String = when (value) {
        "Default" -> "Default"
        "Short" -> "Short"
        "Long" -> "Long"
        "Off" -> "Off"
        else -> value
    }
}
