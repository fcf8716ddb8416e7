package com.qualeno.messenger.ui.home

import com.qualeno.messenger.AppContainer
import com.qualeno.messenger.data.geo.GeoLadderPath

/** Sends the picked location to the user's profile; failures are ignored. */
internal suspend fun homeShellUpdateLocationFromPath(
  container: AppContainer,
  path: GeoLadderPath,
) {
  runCatching {
    // City, country and area all come from path, not from tokenStore.
    container.authRepository.updateLocationProfile(
      city = path.city,
      countryCode = path.countryCode,
      area = path.area,
    )
  }
}
