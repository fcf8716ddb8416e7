/*
 * Sends the path's city, country code and area to the profile location update; runCatching catches
 * any exception, so a failed update is silently ignored.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.geo.GeoLadderPath

internal suspend fun updateLocationFromPath(auth: AuthRepository, path: GeoLadderPath) {
    runCatching {
        auth.updateLocationProfile(
            path.city,
            path.countryCode,
            path.area,
        )
    }
}
