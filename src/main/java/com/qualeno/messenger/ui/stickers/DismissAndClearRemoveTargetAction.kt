/*
 * Callback that hands the error, warning and last-failure states to dismissHonesty and then sets
 * the remove target to null, so one action does both.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

internal class DismissAndClearRemoveTargetAction(
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val lastFailUuid: MutableState<String?>,
    private val lastFailWantFavorite: MutableState<Boolean>,
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.StickerPackDto?>,
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke() {
        dismissHonesty(error, softWarn, lastFailKind, lastFailUuid, lastFailWantFavorite)
        // This runs after dismissHonesty, which is not given the remove target.
        removeTarget.value = null
    }
}
