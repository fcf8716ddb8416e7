/*
 * Click callback that dismisses the pending sticker pack removal and clears any error left from an
 * earlier attempt.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StickerPackDto

internal class CancelRemoveAction(
    private val removeConfirmPack: MutableState<StickerPackDto?>,
    private val manageError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        removeConfirmPack.value = null
        manageError.value = null
    }

}
