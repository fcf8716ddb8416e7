package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StickerPackDto

/** Selects the active pack for managing. */
internal class ManagePackAction(
    private val activePack: StickerPackDto,
    private val managePack: MutableState<StickerPackDto?>,
) : () -> Unit {
    /**
     * Uses the pack captured at construction, not a pack selected later.
     */
    override fun invoke() = setManagePack(managePack, activePack)
}
