package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.CatalogDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the catalogue list back to the top (when it has entries) and shows a browsing hint.
 */
internal class BrowseListingsAction(
    private val scope: CoroutineScope,
    private val catalogListState: LazyListState,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Emptiness is checked inside the coroutine, so it sees the list as it is when the
            // scroll runs. An empty list skips the scroll.
            if (catalogs.value.isNotEmpty()) {
                catalogListState.animateScrollToItem(0)
            }
        }
        // This is set right away because launch does not wait for the scroll to finish.
        info.value = "Browse listings below — tap Add to cart"
    }
}
