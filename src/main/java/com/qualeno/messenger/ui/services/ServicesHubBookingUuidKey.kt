/*
 * Supplies a booking's uuid as a list key, or an empty string when uuid is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceBookingDto

internal object ServicesHubBookingUuidKey : (ServiceBookingDto) -> Any {
    override fun invoke(b: ServiceBookingDto): Any = b.uuid ?: ""
}
