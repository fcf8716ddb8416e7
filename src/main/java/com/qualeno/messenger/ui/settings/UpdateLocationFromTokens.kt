/*
 * Updates the profile location with the city and area held in tokenStore but the country code from
 * path; any exception thrown is caught and dropped.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.geo.GeoLadderPath

internal suspend fun updateLocationFromTokens(
    auth: AuthRepository,
    tokenStore: TokenStore,
    path: GeoLadderPath,
) {
    runCatching {
        auth.updateLocationProfile(
            tokenStore.city,
            path.countryCode,
            tokenStore.area,
        )
    }
}
