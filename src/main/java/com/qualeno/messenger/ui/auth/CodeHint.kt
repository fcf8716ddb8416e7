/*
 * Shows the current error when one is set; otherwise a length hint, with extra wording when the
 * code is blank.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CodeHint(codeBlank: Boolean, error: MutableState<String?>) {
    Text(
        error.value ?: if (codeBlank) {
            "Empty soft-fail — code required (usually 4–8 digits from the SMS; busy/error Resend OK)."
        } else {
            "Usually 4–8 digits from the SMS."
        },
    )
}
