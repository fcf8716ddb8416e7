/*
 * Handler for the hide-last-seen switch: it writes the new value into the Compose state and then
 * stores it in SettingsPrefs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

@Suppress( "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "NOTHING_TO_INLINE" )
internal class HidePeerSeenToggle(
    private val prefs: SettingsPrefs,
    private val hidePeerSeen: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
  override fun invoke(hidden: Boolean) {
    // Writing the MutableState makes Compose recompose its readers, so the switch shows the new
    // value.
    setHidePeerSeen(hidePeerSeen, value = hidden)
    prefs.hidePeerLastSeen = hidden
  }
}

private fun setHidePeerSeen(s: MutableState<Boolean>, value: Boolean) { s.value = value }
