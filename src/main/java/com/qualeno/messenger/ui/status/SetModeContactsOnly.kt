/*
 * Works like the other mode setters but passes "contacts_only" as the target mode string to
 * statusPrivacySheetSetMode.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class SetModeContactsOnly(
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = statusPrivacySheetSetMode(busy, loading, mode, error, flash, "contacts_only")
}
