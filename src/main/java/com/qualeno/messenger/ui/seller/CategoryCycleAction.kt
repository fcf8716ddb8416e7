/*
 * Advances the selected category through a flat list of top-level categories, each followed by its
 * direct children, and writes both the id and the label.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.api.CategoryTreeDto

internal class CategoryCycleAction(private val treeDelegate: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.CategoryTreeDto>>, private val categoryIdDelegate: androidx.compose.runtime.MutableState<Long?>, private val categoryLabelDelegate: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    // Steps to the next category in the flattened tree, wrapping around to the first
    override fun invoke() {
        // Children are rebuilt as CategoryTreeDto so both levels share one type. A null name
        // becomes an empty label.
        val options = getTree(treeDelegate).flatMap { cat ->
            listOf(Pair(cat, cat.name ?: "")) + cat.children.map {
                Pair(CategoryTreeDto(it.id, it.uuid, it.slug, it.name, it.parentId), it.name ?: "")
            }
        }
        if (options.isEmpty()) return
        // If ids repeat, the first match wins.
        val currentIndex = options.indexOfFirst { it.first.id == getCategoryId(categoryIdDelegate) }
        // A null or unknown id restarts at the first entry. With options [A, A1, B], A1 moves to B
        // and B wraps to A.
        val nextIndex = if (currentIndex >= 0) (currentIndex + 1) % options.size else 0
        setCategoryId(categoryIdDelegate, options[nextIndex].first.id)
        setCategoryLabel(categoryLabelDelegate, options[nextIndex].second)
    }
}

private fun <T> getCategoryId(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> getTree(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> setCategoryId(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> setCategoryLabel(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
