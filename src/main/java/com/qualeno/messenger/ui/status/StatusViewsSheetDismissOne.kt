/*
 * A no-argument callback that, when invoked, passes its captured error and softWarn states to
 * dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StatusViewsSheetDismissOne(private val error: MutableState<String?>, private val softWarn: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        dismissHonesty(this.error, this.softWarn)
    }
}
