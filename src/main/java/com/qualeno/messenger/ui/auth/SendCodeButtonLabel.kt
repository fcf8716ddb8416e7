/*
 * Labels the send button: busy text while loading, otherwise wording that depends on whether a
 * recovery email is already verified.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SendCodeButtonLabel(loading: MutableState<Boolean>, secondaryVerified: MutableState<Boolean>) {
    Text(
        if (isLoading(loading)) "Busy · Sending…" else if (isSecondaryVerified(secondaryVerified)) "Send code to change email" else "Send verification code",
    )
}
