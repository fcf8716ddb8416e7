/*
 * Fills a lazy row with compact GIF thumbnails, all shown as favorited, taken from a fixed list of
 * favorites. Picking a thumbnail passes its URL to onPickUrl only when the URL is non-null and
 * GifFavoritesStore.isUsableUrl accepts it; otherwise the tap does nothing. Toggling hands the
 * store, the favorites state and every message state to toggleFavorite, so the main and favorites
 * error and warning slots are both in its reach.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.GifFavoritesStore
import com.qualeno.messenger.data.api.GifResultDto

internal class FavoritesRowContent(
    private val favoritesOnly: List<GifResultDto>,
    private val onPickUrl: (String) -> Unit,
    private val favStore: GifFavoritesStore,
    private val favorites: MutableState<List<GifResultDto>>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val favError: MutableState<String?>,
    private val favWarn: MutableState<String?>,
    private val flash: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The favorites row shows at most 12 entries.
        val fl = favoritesOnly.take(12)
        // Each key is fav- followed by the url, so an entry with a null url gets the key fav-null;
        // an unusable url still shows a thumbnail but cannot be picked.
        lazyRow.items(fl, key = { "fav-${it.url}" }) { g ->
            GifThumb(
                g,
                favorited = true,
                onPick = {
                    val u = g.url?.takeIf { GifFavoritesStore.isUsableUrl(it) }
                    if (u != null) onPickUrl(u)
                },
                onToggleFavorite = {
                    toggleFavorite(favStore, favorites, error, softWarn, favError, favWarn, flash, g)
                },
                compact = true,
            )
        }
    }
}
