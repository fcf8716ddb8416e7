/*
 * Sets payMethod to "wallet", the only value PayClick sends to payWithWallet.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

internal class PayMethodWalletClick(private val payMethod: MutableState<String?>) : () -> Unit {
  override operator fun invoke() {
    payMethod.value = "wallet"
  }
}
