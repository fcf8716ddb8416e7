package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

/** Label of the retry button, chosen from the last failure kind. */
internal class ChannelInviteRetryLabel(private val lastFailKind: MutableState<String?>) {
    @androidx.compose.runtime.Composable
    operator fun invoke(rowScope: RowScope): kotlin.Unit {
        // retryLabel gets the state holder itself, so the text follows the latest stored failure
        // kind.
        androidx.compose.material3.Text(retryLabel(lastFailKind))
    }
}
