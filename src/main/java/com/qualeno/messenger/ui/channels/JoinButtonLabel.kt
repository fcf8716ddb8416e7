/*
 * Supplies the join button's label, which shows the joining text in place of Join while the shared
 * busy flag is true.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class JoinButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    // Content of the join button's row scope
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // isBusy resolves to this file's private helper returning busy.value, so the label
        // recomposes when the flag flips.
        Text(
            text = if (com.qualeno.messenger.ui.channels.isBusy(this@JoinButtonLabel.busy)) "Joining…" else "Join",
        )
    }
}

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
