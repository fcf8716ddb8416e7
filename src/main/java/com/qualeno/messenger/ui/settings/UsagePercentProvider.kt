/*
 * Returns the fixed pct value each time it is invoked.
 */
package com.qualeno.messenger.ui.settings

private class UsagePercentProvider(
  private val pct: Float,
) : () -> Float {
  override fun invoke(): Float = pct
}
