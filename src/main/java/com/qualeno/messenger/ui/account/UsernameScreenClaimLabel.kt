/*
 * Label for the claim button: a busy text while saving, otherwise wording that depends on whether
 * a username already exists.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.UsernameScreenClaimLabel(
    loadingState: MutableState<Boolean>,
    currentState: MutableState<String?>,
) {
    Text(
        text =
            if (loadingState.value) {
                "Busy · Saving…"
            } else {
                // A blank current username counts as none, so the button reads "Claim".
                if (!currentState.value.isNullOrBlank()) "Update username" else "Claim username"
            },
    )
}
