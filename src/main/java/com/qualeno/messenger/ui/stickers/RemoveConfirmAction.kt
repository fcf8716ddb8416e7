/*
 * Callback that hands the pack to the remove-confirmation state and clears the managed pack and
 * its error, moving from managing to confirming removal.
 */
package com.qualeno.messenger.ui.stickers

import com.qualeno.messenger.data.api.StickerPackDto

internal class RemoveConfirmAction(
    private val pack: StickerPackDto,
    private val removeConfirmPack: androidx.compose.runtime.MutableState<StickerPackDto?>,
    private val managePack: androidx.compose.runtime.MutableState<StickerPackDto?>,
    private val manageError: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        removeConfirmPack.value = pack
        managePack.value = null
        manageError.value = null
    }
}
