/*
 * Raises the market refresh key by one, using the shared read and write helpers.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableIntState

internal suspend fun homeShellMarketRefresh(marketRefreshKey: MutableIntState) {
    writeMarketRefreshKey(marketRefreshKey, readMarketRefreshKey(marketRefreshKey) + 1)
}
