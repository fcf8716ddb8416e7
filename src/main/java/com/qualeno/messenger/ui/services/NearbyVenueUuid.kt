/*
 * Returns a venue's uuid, substituting an empty string when it is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

internal object NearbyVenueUuid : (ServiceNearbyVenueDto) -> String {
    override fun invoke(it: ServiceNearbyVenueDto): String = it.uuid ?: ""
}
