/*
 * Click action that passes the venue's uuid to onOpenNearby and does nothing when the uuid is
 * null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

private class NearbyVenueOpenAction(
    private val n: ServiceNearbyVenueDto,
    private val onOpenNearby: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        n.uuid?.let(onOpenNearby)
    }
}
