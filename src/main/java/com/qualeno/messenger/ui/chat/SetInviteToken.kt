/*
 * Text-change handler storing raw input in inviteToken; JoinInviteAction trims it and extracts the
 * token later.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SetInviteToken(
    private val inviteToken: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        inviteToken.value = text
    }
}
