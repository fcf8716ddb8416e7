/*
 * Shows one status line under the username field, choosing its text and its color from the shared
 * check state. Both choices are first-match when chains, so a check in progress hides every other
 * message.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class UsernameStatusText(
    private val draftBlank: Boolean,
    private val checking: MutableState<Boolean>,
    private val sameAsCurrent: MutableState<Boolean>,
    private val available: MutableState<Boolean?>,
    private val reason: MutableState<String?>,
    private val rulesHint: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text =
                when {
                    checking.value -> "Busy · Checking availability…"
                    // draftBlank is a value fixed at construction, while the other inputs are
                    // MutableState values read on each recomposition.
                    draftBlank -> "Empty soft-fail · 3–30 chars · start with a letter"
                    sameAsCurrent.value -> "This is your current @username"
                    available.value == true -> "Available — ready to claim"
                    // This branch is reached only when the app is not checking, the draft is not
                    // blank, the name is not the current one and availability is not true. Without
                    // a reason, rulesHint or the fixed rules text is shown instead.
                    reason.value != null -> reason.value!!
                    else -> rulesHint.value ?: "3–30 chars · start with a letter · letters, numbers, underscore"
                },
            color =
                when {
                    // Color follows its own chain: neutral while checking or for the current name,
                    // primary when available, error when available is false, otherwise neutral.
                    checking.value -> MaterialTheme.colorScheme.onSurfaceVariant
                    sameAsCurrent.value -> MaterialTheme.colorScheme.onSurfaceVariant
                    available.value == true -> MaterialTheme.colorScheme.primary
                    available.value == false -> MaterialTheme.colorScheme.error
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
        )
    }
}
