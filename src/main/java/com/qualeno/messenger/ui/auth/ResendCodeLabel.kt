/*
 * Picks the resend text: loading comes first, then a positive cooldown shows the seconds left,
 * e.g. 12 gives "Resend code in 12s".
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
internal fun ResendCodeLabel(loading: MutableState<Boolean>, resendCooldown: MutableIntState) {
    Text(
        if (isLoading(loading)) "Busy · please wait…"
        else if (resendCooldownValue(resendCooldown) > 0) "Resend code in ${resendCooldownValue(resendCooldown)}s"
        else "Resend code",
    )
}
