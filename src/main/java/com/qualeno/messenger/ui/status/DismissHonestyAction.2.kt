package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DismissHonestyAction(
    private val error: MutableState<String>,
    private val softWarn: MutableState<String>,
    private val lastFailKind: MutableState<String>,
) : () -> Unit {

    /**
     * Resets error, soft warning and last fail kind together through dismissHonesty.
     */
    override fun invoke() {
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
    }

}
