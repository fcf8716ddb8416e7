/*
 * No-argument callback for the warning that passes the error and soft-warning states to
 * dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissHonestyWarning(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissHonesty(error, softWarn)
    }
}
