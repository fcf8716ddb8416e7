/*
 * Composable content for a RowScope slot that labels the recheck push control and adds "(OK)" once
 * both checks pass.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RecheckPushLabel(
    private val batteryOk: MutableState<Boolean>,
    private val osNotificationsEnabled: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val bOk = batteryOk.value
        // Both checks must be true: batteryOk true with OS notifications off still shows plain
        // "Recheck push". Reading both values here recomposes the label when either one changes.
        val allOk = bOk && osNotificationsEnabled.value
        Text(if (allOk) "Recheck push (OK)" else "Recheck push")
    }
}
