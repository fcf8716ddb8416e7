package com.qualeno.messenger.ui.home

import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.geo.GeoLadderPath

/** Sends the location to the user's profile; failures are ignored. */
internal suspend fun homeShellUpdateLocationFromTokens(
  container: AppContainer,
  path: GeoLadderPath,
) {
  runCatching {
    // Only the country comes from path; city and area are the values held in tokenStore.
    container.authRepository.updateLocationProfile(
      city = container.tokenStore.city,
      countryCode = path.countryCode,
      area = container.tokenStore.area,
    )
  }
}
