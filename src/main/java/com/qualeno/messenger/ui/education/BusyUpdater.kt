/*
 * Adapts a Boolean callback to a MutableState by forwarding each value to setBusy.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.MutableState

internal class BusyUpdater(
    private val busyDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setBusy(busyDelegate, it)
    }
}
