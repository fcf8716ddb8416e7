/*
 * A callback that sets showServiceBookings to true. This class never sets the flag back to false.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ShowServiceBookingsAction(
    private val showServiceBookings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showServiceBookings.value = true
    }
}
