/*
 * Flips a calls filter holder between Missed and All, and can be passed directly as a click
 * callback.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ToggleFilterAction(
    private val filter: MutableState<CallsFilter>,
) : () -> Unit {
    /**
     * Any value other than Missed becomes Missed.
     */
    override fun invoke() {
        // Two-state toggle between Missed and All.
        filter.value = if (filter.value == CallsFilter.Missed) CallsFilter.All
        else CallsFilter.Missed
    }
}
