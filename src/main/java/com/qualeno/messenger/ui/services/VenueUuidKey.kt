/*
 * Turns a nearby venue into a key: its uuid, else a fixed fallback.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

internal object VenueUuidKey : (ServiceNearbyVenueDto) -> Any {
    override fun invoke(v: ServiceNearbyVenueDto): Any = v.uuid ?: ""
}
