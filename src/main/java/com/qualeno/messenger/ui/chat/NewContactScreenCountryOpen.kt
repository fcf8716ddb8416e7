/*
 * Country menu open callback that passes true with the shared menu state to setCountryMenu.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class NewContactScreenCountryOpen(
  private val countryMenuState: MutableState<Boolean>,
) : () -> kotlin.Unit {
  override fun invoke() {
    setCountryMenu(countryMenuState, true)
  }
}
