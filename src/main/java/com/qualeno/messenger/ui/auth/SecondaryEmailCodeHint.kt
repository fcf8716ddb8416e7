/*
 * Supplies the supporting text under the verification code field. A pending error message takes
 * precedence; otherwise the hint shows the usual code length, with an extra empty-code warning
 * when codeBlank is true.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SecondaryEmailCodeHint(
    private val codeBlank: Boolean,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text =
                error.value
                    ?: if (codeBlank) {
                        "Empty soft-fail — code required (usually 4–8 digits from the email)."
                    } else {
                        "Usually 4–8 digits from the email."
                    },
        )
    }
}
