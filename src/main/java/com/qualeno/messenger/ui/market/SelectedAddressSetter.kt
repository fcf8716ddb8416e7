/*
 * Callback object that writes the chosen address id into shared Compose state, replacing any
 * earlier choice.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class SelectedAddressSetter(
  private val selectedAddressId: MutableState<String?>,
) : (String) -> Unit {
  override fun invoke(addressId: String) {
    selectedAddressId.value = addressId
  }
}
