package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

/** Label of the retry button, chosen from the last failure kind. */
internal class ChannelInviteNestedRetryLabel(private val lastFailKind: MutableState<String?>) {
    @androidx.compose.runtime.Composable
    operator fun invoke(rowScope: RowScope): kotlin.Unit {
        // The state holder, not a copied string, goes in, so the text follows lastFailKind.
        androidx.compose.material3.Text(retryLabel(lastFailKind))
    }
}
