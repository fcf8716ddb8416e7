/*
 * Shows a notifications icon whose image and spoken description follow the device-local mute flag.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MuteIcon(
    private val mutedLocal: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (mutedLocal.value) Icons.Filled.NotificationsOff else Icons.Filled.Notifications,
            contentDescription = if (mutedLocal.value) "Unmute" else "Mute",
        )
    }
}
