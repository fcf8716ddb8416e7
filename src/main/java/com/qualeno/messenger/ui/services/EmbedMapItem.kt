/*
 * Renders OsmMapPreview for the stored embed string as the body of a lazy-list item.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EmbedMapItem(private val embed: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OsmMapPreview(embed)
    }
}
