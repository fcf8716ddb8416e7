/*
 * Function object for a submit callback that sets the shared error and soft warning holders to
 * null. The call binds to this file's private dismissHonesty, which is visible only within this
 * file.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class DismissOnSubmit(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        com.qualeno.messenger.ui.channels.dismissHonesty(this@DismissOnSubmit.error, this@DismissOnSubmit.softWarn)
    }
}

private fun dismissHonesty(error: MutableState<String?>, softWarn: MutableState<String?>) {
    error.value = null
    softWarn.value = null
}
