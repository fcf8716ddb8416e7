/*
 * Row button label naming the opposite of the current mute state: muted shows Unmute.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.MuteButtonLabel(currentlyMuted: Boolean) {
    Text(if (currentlyMuted) "Unmute" else "Mute")
}
