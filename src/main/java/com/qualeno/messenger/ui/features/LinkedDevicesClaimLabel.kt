package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label inside the claim text button; shows progress while a claim is running.
 */
@Composable
fun RowScope.ClaimButtonLabel(claimBusy: MutableState<Boolean>) {
    // Shows "Linking…" while claimBusy is true, which LinkedDevicesClaimAction sets for the
    // claim's duration.
    Text(
        when {
            claimBusy.value -> "Linking…"
            else -> "Link"
        },
    )
}
