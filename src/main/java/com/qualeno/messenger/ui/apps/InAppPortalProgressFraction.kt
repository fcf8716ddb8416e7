/*
 * Turns a Compose int state holding a percentage into a fraction, reading it fresh on each call.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.runtime.MutableIntState

internal class InAppPortalProgressFraction(private val progressState: MutableIntState) : () -> Float {
    /**
     * The float divisor avoids integer division, so 45 gives 0.45.
     */
    override fun invoke(): Float = progressState.intValue / 100f
}
