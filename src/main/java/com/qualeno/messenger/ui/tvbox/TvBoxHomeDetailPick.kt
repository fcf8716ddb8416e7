/*
 * When an item is picked, sets the shared nav state to that item's detail page, keyed by its id.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxHomeDetailPick(
    private val nav: MutableState<TvNav>,
) : (TvVodItem) -> Unit {
    override fun invoke(it: TvVodItem) {
        nav.value = TvNav.Detail(it.id)
    }
}
