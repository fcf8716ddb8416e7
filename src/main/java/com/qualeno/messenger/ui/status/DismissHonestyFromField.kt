/*
 * No-argument callback that hands the field's error and soft-warning states to dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissHonestyFromField(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissHonesty(error, softWarn)
    }
}
