/*
 * Returns a callback that sets honesty visibility to false, then persists the dismissed flag
 * through tokenStore.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.TokenStore

private fun HonestyDismissAction(
    tokenStore: TokenStore,
    setHonestyVisible: (Boolean) -> Unit
): () -> Unit = {
    setHonestyVisible(false)
    tokenStore.setMhbHonestyDismissed(true)
}
