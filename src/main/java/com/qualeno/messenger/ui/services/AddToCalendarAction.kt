/*
 * Bundles one booking, a context and an error holder into a no-argument callback that passes all
 * three to addBookingToCalendar.
 */
package com.qualeno.messenger.ui.services

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ServiceBookingDto

internal class AddToCalendarAction(
    private val booking: ServiceBookingDto,
    private val context: Context,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        addBookingToCalendar(context, error, booking)
    }
}
