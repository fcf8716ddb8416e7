/*
 * Country menu close handler that passes false to setCountryMenu.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class NewContactScreenCountryDismiss(
  private val countryMenuState: MutableState<Boolean>,
  private val countryQueryState: MutableState<String>,
) : () -> kotlin.Unit {
  override fun invoke() {
    setCountryMenu(countryMenuState, false)
    // The query is reset to an empty string so a reopened menu starts with no query.
    setCountryQuery(countryQueryState, "")
  }
}
