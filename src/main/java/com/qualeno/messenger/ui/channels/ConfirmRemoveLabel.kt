package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The confirm button's label — "Remove" normally, "Removing…" while the
 * call is in flight. Uses the same `busyUserId` the row uses, so the two
 * stay in sync.
 */
internal class ConfirmRemoveLabel(
    private val uid: Long?,
    private val busyUserId: MutableState<Long?>,
) : @Composable (RowScope) -> Unit {
    /**
     * Reading busyUserId here makes the label recompose whenever the busy user changes.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (busyUserId.value == uid && uid != null) "Removing\u2026" else "Remove")
    }
}
