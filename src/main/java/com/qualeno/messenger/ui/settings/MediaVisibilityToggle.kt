/*
 * Callback for the media visibility switch that writes the value into the UI state, then into
 * SettingsPrefs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

/** Persists and mirrors the media visibility toggle. */
internal class MediaVisibilityToggle(
    private val prefs: SettingsPrefs,
    private val mediaVis: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Uses the private setter below, which only this file can see.
        setMediaVis(mediaVis, enabled)
        prefs.mediaVisibility = enabled
    }
}

/**
 * Assigns the value directly.
 */
private fun setMediaVis(s: MutableState<Boolean>, v: Boolean) { s.value = v }
