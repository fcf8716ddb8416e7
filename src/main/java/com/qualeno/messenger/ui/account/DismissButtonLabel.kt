/*
 * Composable content for a security history row's dismiss button. It compares the row's id with
 * the shared dismissBusyId state, showing the busy hint on the row being dismissed and the fixed
 * "Dismiss" label on every other row.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.SecurityHistoryItemDto

internal class DismissButtonLabel(
    private val row: SecurityHistoryItemDto,
    private val dismissBusyId: MutableState<Long?>,
    private val dismissBusyHint: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        run {
            Text(
                text =
                    if (readDismissBusyId(dismissBusyId) == row.id) {
                        // Falls back to an ellipsis while the busy hint state is still null.
                        readDismissBusyHint(dismissBusyHint) ?: "…"
                    } else {
                        "Dismiss"
                    },
            )
        }
    }
}

private fun readDismissBusyId(state: MutableState<Long?>): Long? = state.value

private fun readDismissBusyHint(state: MutableState<String?>): String? = state.value
