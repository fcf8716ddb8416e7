package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

/** Label of the reset button; shows progress while the "reset" action runs. */
internal class ChannelInviteResetLabel(private val busyAction: MutableState<String?>) {
    @androidx.compose.runtime.Composable
    operator fun invoke(rowScope: RowScope): kotlin.Unit {
        // Only the exact string "reset" in busyAction shows progress; anything else shows "Reset
        // link".
        androidx.compose.material3.Text(if (busyAction.value == "reset") "Resetting\u2026" else "Reset link",)
    }
}
