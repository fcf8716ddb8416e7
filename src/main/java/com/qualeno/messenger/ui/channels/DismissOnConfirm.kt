/*
 * Gives a no-argument function object that clears the dialog's error and soft warning together.
 * The qualified call resolves to this file's own private dismissHonesty, because private top-level
 * functions are file-scoped.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class DismissOnConfirm(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        com.qualeno.messenger.ui.channels.dismissHonesty(this@DismissOnConfirm.error, this@DismissOnConfirm.softWarn)
    }
}

private fun dismissHonesty(error: MutableState<String?>, softWarn: MutableState<String?>) {
    error.value = null
    softWarn.value = null
}
