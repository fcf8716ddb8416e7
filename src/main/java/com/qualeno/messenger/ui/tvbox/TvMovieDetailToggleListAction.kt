/*
 * A my-list toggle callback. It flips the item's membership in the stored preferences, copies the
 * returned flag into shared state, then notifies the library listener.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.TvBoxPrefs

internal class TvMovieDetailToggleListAction(
    private val prefs: TvBoxPrefs,
    private val item: TvVodItem,
    private val onLibraryChanged: () -> Unit,
    private val inList: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        inList.value = prefs.toggleMyList(item.id)
        onLibraryChanged()
    }
}
