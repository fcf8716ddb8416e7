/*
 * Opens one of two market dialogs: the country chooser when the token store says one is needed,
 * otherwise the ladder. Neither flag is cleared here.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore

private class MarketChooserClick(
    private val tokenStore: TokenStore,
    private val showMarketCountry: MutableState<Boolean>,
    private val showMarketLadder: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        when {
            tokenStore.needsCountryChooser() -> showMarketCountry.setAccountSettingsUi(true)
            else -> showMarketLadder.setAccountSettingsUi(true)
        }
    }
}
