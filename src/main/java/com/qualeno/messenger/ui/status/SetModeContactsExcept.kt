/*
 * Switches the sheet to "contacts_except" by calling statusPrivacySheetSetMode with the shared
 * busy, loading, mode, error and flash states.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class SetModeContactsExcept(
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = statusPrivacySheetSetMode(busy, loading, mode, error, flash, "contacts_except")
}
