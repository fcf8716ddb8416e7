/*
 * Adapts dismissHonesty to a no-argument callback. The five states given at construction (error,
 * softWarn, lastFailKind, lastFailUuid and lastFailWantFavorite) are passed on by name each time
 * it is invoked.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class DismissHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
    private val lastFailWantFavorite: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismissHonesty(
            error = error,
            softWarn = softWarn,
            lastFailKind = lastFailKind,
            lastFailUuid = lastFailUuid,
            lastFailWantFavorite = lastFailWantFavorite,
        )
    }
}
