/*
 * Supplies the join button's label, reading joinBusy on each composition: it shows "Joining…"
 * while the flag is true and "Confirm join" otherwise.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CommunitiesJoinButtonLabel(
    private val joinBusy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(buttonScope: RowScope) {
        Text(if (getJoinBusy(joinBusy)) "Joining…" else "Confirm join")
    }
}
