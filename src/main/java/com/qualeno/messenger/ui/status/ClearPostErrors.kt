/*
 * Builds a handler that only passes error and softWarn to dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun ClearPostErrors(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
): () -> Unit = {
    dismissHonesty(error, softWarn)
}
