/*
 * Fills a lazy grid with one cell per string in filteredBuiltin, each drawn by a new
 * StickerGridItem. The class is itself a LazyGridScope function, so it can be passed wherever grid
 * content is expected. Every cell gets the same repositories, callbacks and MutableState holders,
 * so all cells read and write one shared set of picker state.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.StickerRecentsStore
import com.qualeno.messenger.data.api.StickerRecentDto
import kotlinx.coroutines.CoroutineScope

/** Body of the built-in emoji grid. */
internal class BuiltinGridContent(
    private val filteredBuiltin: List<String>,
    private val favorites: MutableState<List<String>>,
    private val store: StickerRecentsStore,
    private val packsRepo: StickerPackRepository,
    private val scope: CoroutineScope,
    private val onPick: (StickerPick) -> Unit,
    private val loading: MutableState<Boolean>,
    private val localRecent: MutableState<List<String>>,
    private val hideRecents: MutableState<Boolean>,
    private val remoteRecents: MutableState<List<StickerRecentDto>>,
    private val frequent: MutableState<List<StickerRecentDto>>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String?>,
) : (LazyGridScope) -> Unit {
    /**
     * Registers filteredBuiltin.size items, so an empty list adds no cells.
     */
    override fun invoke(scope: LazyGridScope) {
        scope.items(
            count = filteredBuiltin.size,
            contentType = ItemContentTypeAt(DefaultItemKey, filteredBuiltin),
            itemContent = { i -> StickerGridItem(
                filteredBuiltin,
                favorites,
                store,
                packsRepo,
                this@BuiltinGridContent.scope,
                onPick,
                loading,
                localRecent,
                hideRecents,
                remoteRecents,
                frequent,
                softWarn,
                error,
                flash,
            )(this, i) },
        )
    }
}
