/*
 * Captures four nullable message states and hands them to statusPrivacySheetDismissHonesty on each
 * invoke. Its body matches StatusPrivacySheetDismissHonestyFromLoad, so the two callbacks behave
 * the same.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StatusPrivacySheetRetryDismissHonesty(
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
