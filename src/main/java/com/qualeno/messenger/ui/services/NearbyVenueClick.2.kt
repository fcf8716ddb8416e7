package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

internal class NearbyVenueClick(
    private val n: ServiceNearbyVenueDto,
    private val onOpenNearby: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
                                                // A venue without a uuid cannot be opened, so the
                                                // click does nothing.
                                                n.uuid?.let { id -> onOpenNearby(id) }
    }
}
