/*
 * Wraps dismissFavHonesty as a reusable no-argument callback bound to the favorites warning and
 * error states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class FavHonestyDismissAction(
    private val favWarn: MutableState<String?>,
    private val favError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dismissFavHonesty(favWarn, favError)
    }
}
