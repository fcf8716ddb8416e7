/*
 * Empty callback: invoking it does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.account

internal object MeAccountScreenAction19 : () -> Unit {
  override fun invoke() {
  }
}
