/*
 * Plays a downloaded row by looking up its catalog item by id and playing that item from the row's
 * path.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TvDownloadRow

internal class TvBoxDownloadRowPlay(
    private val now: MutableState<TvNowPlaying?>,
    private val big: MutableState<Boolean>,
) : (TvDownloadRow) -> Unit {
    override fun invoke(row: TvDownloadRow) {
        // If the id is not in the catalog, nothing changes: neither now-playing nor the big flag
        // is set.
        TvMoviesCatalog.byId(row.id)?.let {
            now.value = TvNowPlaying.Vod(it, row.path)
            big.value = true
        }
    }
}
