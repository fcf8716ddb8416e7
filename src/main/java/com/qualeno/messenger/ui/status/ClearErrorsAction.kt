/*
 * Clears on-screen feedback by passing the shared error, soft-warning and last-failure states to
 * dismissHonesty. It holds no other state.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class ClearErrorsAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        dismissHonesty(this.error, this.softWarn, this.lastFailKind)
    }

}
