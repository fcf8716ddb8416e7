/*
 * Serves as a Button's row content: the label shows "Leaving…" while the shared busy state reports
 * true and "Leave" otherwise, and the row scope goes unused.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LeaveButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        @Suppress("unused") `$this$Button`: RowScope,
    ) {
            Text(if (communityDetailScreenIsBusy(busy)) "Leaving…" else "Leave")
    }
}
