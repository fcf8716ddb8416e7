/*
 * Callback that clears the channels soft warning by setting its shared state to null; a second
 * call changes nothing.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearChannelsSoftWarning(
    private val channelsSoftWarning: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        channelsSoftWarning.value = null
    }
}
