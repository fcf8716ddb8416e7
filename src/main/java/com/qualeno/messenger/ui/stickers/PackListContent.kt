/*
 * Declares one lazy-list item for each installed pack, counted through installedPacks. Each item
 * is rendered by a new PackItemContent that shares the installed, selection and manage-pack state
 * holders.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StickerPackDto

internal class PackListContent(
    private val installed: MutableState<List<StickerPackDto>>,
    private val selectedPackIndex: MutableIntState,
    private val managePack: MutableState<StickerPackDto?>
) : (LazyListScope) -> Unit {
    override fun invoke(it: LazyListScope) {
            it.items(
                count = installedPacks(installed).size,
                itemContent = { idx -> PackItemContent(installed, selectedPackIndex, managePack)(this, idx) },
            )
        }
}
