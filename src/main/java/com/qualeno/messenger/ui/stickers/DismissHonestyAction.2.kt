package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

private class DismissHonestyAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
    private val lastFailWantFavorite: MutableState<Boolean>,
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke() {
        // These arguments are positional, so their order must match the dismissHonesty parameter
        // list.
        dismissHonesty(error, softWarn, lastFailKind, lastFailUuid, lastFailWantFavorite)
    }
}
