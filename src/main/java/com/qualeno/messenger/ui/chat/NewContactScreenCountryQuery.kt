/*
 * Text-change callback that hands each new country query string unchanged to setCountryQuery.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class NewContactScreenCountryQuery(
  private val countryQueryState: MutableState<String>,
) : (String) -> kotlin.Unit {
  override fun invoke(it: String) {
    setCountryQuery(countryQueryState, it)
  }
}
