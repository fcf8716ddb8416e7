/*
 * Private function object whose invoke does nothing when called.
 */
package com.qualeno.messenger.ui.settings

private object QualeNoCloudScreenNoOp2 : () -> Unit {
  override fun invoke() {}
}
