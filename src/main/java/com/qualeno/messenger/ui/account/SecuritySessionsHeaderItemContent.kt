/*
 * Draws the header of the active-sessions section: a title, then a hint that falls back to a
 * built-in sentence when sessionsHintState is null. A third line appears only when revokeHintState
 * holds text.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SecuritySessionsHeaderItemContent(
    private val sessionsHintState: MutableState<String?>,
    private val revokeHintState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Active sessions", style = MaterialTheme.typography.titleMedium)
        Text(
            readSessionsHint(sessionsHintState)
                ?: "Revoke a session you don’t recognize. Push alerts are best-effort.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // With revokeHintState null, neither the 2.dp spacer nor the text is emitted, so the
        // header stays at two lines.
        readRevokeHint(revokeHintState)?.let { hint ->
            Spacer(Modifier.height(2.dp))
            Text(
                hint,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Return state.value so the read happens inside composition and the header recomposes when the
 * value changes.
 */
private fun readSessionsHint(state: MutableState<String?>): String? = state.value

private fun readRevokeHint(state: MutableState<String?>): String? = state.value
