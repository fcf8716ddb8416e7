/*
 * Click handler that forwards the venue's uuid to onOpenNearby, and does nothing when the uuid is
 * null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

internal class NearbyVenueClick(
    private val n: ServiceNearbyVenueDto,
    private val onOpenNearby: (venueUuid: String) -> Unit
) : () -> Unit {
    override fun invoke() {
        n.uuid?.let(onOpenNearby)
    }
}
