package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * On later steps, or with no error, the hint shown depends on whether the email field is blank.
 */
@Composable
private fun EmailErrorHint(emailBlank: Boolean, error: MutableState<String?>, step: MutableIntState) {
    // The error is only shown on the first step; otherwise the hint text is used.
    Text(
        errorValue(error)?.takeIf { step.intValue == 0 } ?: if (emailBlank) {
            "Empty soft-fail — inbox you can open now (not primary login email)."
        } else {
            "Use an inbox you can open now — not your primary login email. Busy send is soft-fail."
        },
    )
}
