/*
 * Writes one fixed period into a shared period state each time it is invoked.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class SetKhataPeriodAction(
    private val period: KhataPeriod,
    private val state: MutableState<KhataPeriod>,
) : () -> Unit {
    override fun invoke() {
        state.value = period
    }
}
