/*
 * Trailing icon for the country picker: tapping the drop-down arrow passes true with
 * countryMenuState to setCountryMenu.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NewContactScreenCountryButton(
  private val countryMenuState: MutableState<Boolean>,
) : @Composable () -> kotlin.Unit {
  @Composable
  override fun invoke() {
    // This is the tap counterpart of NewContactScreenCountryDismiss, which passes false for the
    // same state.
    IconButton(
      onClick = { setCountryMenu(countryMenuState, true) },
      content = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.ArrowDropDown, contentDescription = "Choose country") },
    )
  }
}
