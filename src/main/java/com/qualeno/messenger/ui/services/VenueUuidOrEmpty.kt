/*
 * Maps a nearby venue to its uuid, or to an empty string when it has none.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

object VenueUuidOrEmpty : (ServiceNearbyVenueDto) -> String {
  override fun invoke(it: ServiceNearbyVenueDto): String = (it.uuid ?: "")
}
