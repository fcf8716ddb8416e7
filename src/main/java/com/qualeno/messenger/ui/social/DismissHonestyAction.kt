/*
 * Sets the honestyDismissed state to true each time it is invoked, as a no-argument callback.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class DismissHonestyAction(
    private val honestyDismissed: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setHonestyDismissed(honestyDismissed, true)
    }
}

private fun setHonestyDismissed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
