package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

/** Label of the turn-off button; shows progress while the "disable" action runs. */
internal class ChannelInviteTurnOffLabel(private val busyAction: MutableState<String?>) {
    @androidx.compose.runtime.Composable
    operator fun invoke(rowScope: RowScope): kotlin.Unit {
        // Progress text shows only while busyAction holds exactly "disable"; any other value gives
        // the idle label.
        androidx.compose.material3.Text(
            if (busyAction.value == "disable") "Turning off\u2026" else "Turn off",
        )
    }
}
