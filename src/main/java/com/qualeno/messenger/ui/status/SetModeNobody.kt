/*
 * Mode setter that passes "nobody" to statusPrivacySheetSetMode; like the other three, it only
 * binds the target mode string to the shared states.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class SetModeNobody(
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = statusPrivacySheetSetMode(busy, loading, mode, error, flash, "nobody")
}
