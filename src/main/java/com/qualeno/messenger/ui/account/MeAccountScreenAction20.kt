/*
 * Empty callback: invoking it does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.account

internal object MeAccountScreenAction20 : () -> Unit {
  override fun invoke() {
  }
}
