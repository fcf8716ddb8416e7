/*
 * Builds the send button's label from the recipient list and the current draft.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.BroadcastMemberDto

internal class SendButtonLabel(
        private val members: List<com.qualeno.messenger.data.api.BroadcastMemberDto>,
        private val draft: MutableState<String>,
) : @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(rowScope: RowScope) {
                Text(
                        when {
                                members.isEmpty() -> "Add recipients to send"
                                draft.value.isBlank() -> "Write a message to send"
                                else -> "Send to ${members.size} recipient" + if (members.size == 1) "" else "s"
                        },
                )
        }
}
