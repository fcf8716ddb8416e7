/*
 * Captures four nullable message states and turns statusPrivacySheetDismissHonesty into a
 * no-argument callback. Each invoke passes those same state objects, so whatever that function
 * writes is seen by everything reading them.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StatusPrivacySheetDismissHonestyFromLoad(
    private val loadError: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        statusPrivacySheetDismissHonesty(
            loadError = loadError,
            softWarn = softWarn,
            error = error,
            lastFailKind = lastFailKind,
        )
    }
}
