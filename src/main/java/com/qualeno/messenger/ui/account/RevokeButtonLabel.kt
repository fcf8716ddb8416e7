/*
 * Renders the revoke button's text for one session row, showing an ellipsis while busyId holds
 * that row's id.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.SecuritySessionDto

private class RevokeButtonLabel(
    private val row: SecuritySessionDto,
    private val busyId: MutableState<Long?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        // Example: with busyId 7, the row with id 7 reads "…" and every other row reads "Revoke".
        Text(
            if (busyId.value == row.id) "…" else "Revoke",
        )
    }
}
