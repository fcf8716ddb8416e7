/*
 * Mode setter that passes "everyone" to statusPrivacySheetSetMode, together with the busy,
 * loading, mode, error and flash states it shares with the other setters.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class SetModeEveryone(
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = statusPrivacySheetSetMode(busy, loading, mode, error, flash, "everyone")
}
