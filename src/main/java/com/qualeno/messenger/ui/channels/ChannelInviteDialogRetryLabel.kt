/*
 * Gives the retry button a label whose wording comes from retryLabel and the last failure kind.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChannelInviteDialogRetryLabel(
    private val lastFailKind: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The holder itself is passed, not its value.
        Text(retryLabel(lastFailKind))
    }
}
