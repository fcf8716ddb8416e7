/*
 * Renders four small explanatory note lines for the security-history list. Each of the first three
 * prefers a caller-supplied MutableState string and falls back to a built-in sentence when it is
 * null. The last line is always the same literal, whatever the state holds.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SecurityHistoryNotesItemContent(
    private val metaHonestyState: MutableState<String?>,
    private val safetyCenterHintState: MutableState<String?>,
    private val metaEnforceHonestyState: MutableState<String?>,
    private val syncSuccessHonestyState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Tries metaHonestyState first, then safetyCenterHintState, then the literal. A non-null
        // metaHonestyState therefore hides the safety-center hint completely.
        Text(
            readMetaHonesty(metaHonestyState)
                ?: readSafetyCenterHint(safetyCenterHintState)
                ?: "This list is Lumora account security — not Meta / WhatsApp Safety Center.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            readMetaEnforceHonesty(metaEnforceHonestyState)
                ?: "Security notifications are Lumora account alerts only — this does not claim Meta / WhatsApp Safety Center enforce Done.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Reading the state here subscribes this item to it, so setting syncSuccessHonestyState
        // elsewhere recomposes the item with the new text.
        Text(
            readSyncSuccessHonesty(syncSuccessHonestyState)
                ?: "Dismiss / refresh success is only after the server confirms — clients must not invent revoked sessions or erased audits.",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Fixed text that depends on no state.
        Text(
            "Meta Cloud: not connected",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Plain readers of state.value, private to this file.
 */
private fun readMetaHonesty(state: MutableState<String?>): String? = state.value

private fun readSafetyCenterHint(state: MutableState<String?>): String? = state.value

private fun readMetaEnforceHonesty(state: MutableState<String?>): String? = state.value

private fun readSyncSuccessHonesty(state: MutableState<String?>): String? = state.value
