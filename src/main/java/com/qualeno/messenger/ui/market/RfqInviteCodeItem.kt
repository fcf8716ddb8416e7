/*
 * Renders an optional invite-code text field as a lazy list item, taking its current text and
 * change callback from the caller.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class RfqInviteCodeItem(
    private val inviteCodeInput: String,
    private val onInviteCodeChange: (String) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope) = with(scope) {
        // The field displays only inviteCodeInput, so typed text appears only if the caller stores
        // what onInviteCodeChange receives and passes it back.
        OutlinedTextField(
            value = inviteCodeInput,
            onValueChange = onInviteCodeChange,
            label = { Text("Invite code (optional)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
