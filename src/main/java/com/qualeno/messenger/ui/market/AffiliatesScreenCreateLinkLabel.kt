/*
 * Label for the create button. It reads "Creating…" while the creating flag is set and "Create
 * affiliate link" otherwise, and it recomposes whenever the flag changes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class AffiliatesScreenCreateLinkLabel (
    val creating: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = if (affiliatesScreenCreating(creating)) "Creating\u2026" else "Create affiliate link")
    }
}

private fun affiliatesScreenCreating(creating: MutableState<Boolean>): Boolean = creating.value
