/*
 * Callable wrapper that passes the error, soft warning and last fail kind states to dismissHonesty
 * when invoked.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class DismissHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = dismissHonesty(error, softWarn, lastFailKind)
}
