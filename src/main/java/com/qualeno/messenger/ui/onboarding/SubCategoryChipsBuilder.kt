/*
 * Fills a lazy row with one filter chip per child category, marking the chip whose id matches the
 * selected category.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import com.qualeno.messenger.data.api.CategoryDto

private class SubCategoryChipsBuilder(
    private val kids: List<CategoryDto>,
    private val subDelegate: androidx.compose.runtime.MutableState<CategoryDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val list = kids
        val state = subDelegate
        // Items are keyed by category id, or by list index when the id is null.
        lazyRow.items(
            count = list.size,
            key = { i -> list[i].id ?: i },
        ) { i ->
            val c = list[i]
            val selected = state.value
            // A click stores the whole category, so clicking the selected chip again leaves it
            // selected.
            FilterChip(
                selected = selected?.id == c.id,
                onClick = { state.value = c },
                label = { Text(c.name.orEmpty()) },
            )
        }
    }
}
