/*
 * Turns statusPrivacySheetSetMode into a no-argument callback with the target fixed to "contacts".
 * It forwards the busy, loading, mode, error and flash states that function receives.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StatusPrivacySheetSetModeContacts(
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        statusPrivacySheetSetMode(
            busy = busy,
            loading = loading,
            mode = mode,
            error = error,
            flash = flash,
            next = "contacts",
        )
    }
}
