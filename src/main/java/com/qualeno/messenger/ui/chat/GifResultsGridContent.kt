/*
 * Builds the lazy grid body for GIF results, with one cell per entry in gridItems, each drawn as a
 * full-size GifThumb. Picking a cell forwards its URL to onPickUrl, and toggling the heart passes
 * the shared search, favorites and flash states, along with that result, to toggleFavorite.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.GifFavoritesStore
import com.qualeno.messenger.data.api.GifResultDto

internal class GifResultsGridContent(
    private val gridItems: List<GifResultDto>,
    private val favStore: GifFavoritesStore,
    private val onPickUrl: (String) -> Unit,
    private val favorites: MutableState<List<GifResultDto>>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val favError: MutableState<String?>,
    private val favWarn: MutableState<String?>,
    private val flash: MutableState<String?>,
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) { grid.items(
        count = gridItems.size,
        key = { idx ->
            val g = gridItems[idx]
            "${g.id.orEmpty()}|${g.url.orEmpty()}"
        },
        itemContent = { idx ->
            val g = gridItems[idx]
            val favOn = favStore.isFavorite(g.url)
            GifThumb(
                g,
                favOn,
                onPick = {
                    g.url?.takeIf { GifFavoritesStore.isUsableUrl(it) }?.let(onPickUrl)
                },
                onToggleFavorite = {
                    toggleFavorite(
                        favStore,
                        favorites,
                        error,
                        softWarn,
                        favError,
                        favWarn,
                        flash,
                        g,
                    )
                },
                compact = false,
            )
        },
    ) }
}
