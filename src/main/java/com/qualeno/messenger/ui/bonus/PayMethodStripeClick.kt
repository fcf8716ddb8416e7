/*
 * Sets payMethod to "stripe", which sends PayClick down the Stripe path.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

internal class PayMethodStripeClick(private val payMethod: MutableState<String?>) : () -> Unit {
  override operator fun invoke() {
    payMethod.value = "stripe"
  }
}
