/*
 * Three display states for an app flag; parse maps loosely written remote strings to one of them,
 * ignoring case and surrounding whitespace.
 */
package com.qualeno.messenger.apps

enum class AppsFlagState {
    ON,
    LOCKED,
    OFF;

    companion object {
        /** Null or unknown values map to [OFF]. */
        fun parse(raw: String?): AppsFlagState = when (raw?.trim()?.lowercase()) {
            "on", "true", "1", "enabled" -> ON
            "locked", "coming_soon", "soon" -> LOCKED
            "off", "false", "0", "hidden", "disabled" -> OFF
            else -> OFF
        }
    }
}
