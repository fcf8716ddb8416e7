/*
 * Binds one sticker pack to the managePack state so that calling the object passes both to
 * setManagePack.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StickerPackDto

internal class ManagePackAction(
    private val pack: StickerPackDto,
    private val managePack: MutableState<StickerPackDto?>
) : () -> Unit {
    override fun invoke() {
                setManagePack(managePack, pack)
            }
}
