/*
 * Zero-argument callback that clears the pending remove target by setting the shared state to
 * null.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

private class ClearRemoveTargetAction(
    private val removeTarget: MutableState<com.qualeno.messenger.data.api.StickerPackDto?>,
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke() {
        removeTarget.value = null
    }
}
