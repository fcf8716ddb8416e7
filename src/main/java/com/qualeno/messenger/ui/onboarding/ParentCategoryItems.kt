/*
 * Fills a lazy row with one filter chip per parent category node held in the tree state. Clicking
 * a chip stores that node as the chosen parent and resets the subcategory, so a subcategory picked
 * under the previous parent does not carry over.
 */
package com.qualeno.messenger.ui.onboarding

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto

/** Renders parent category filter chips; selecting one clears the chosen subcategory. */
internal class ParentCategoryItems(
    private val treeState: MutableState<List<CategoryTreeDto>>,
    private val parentState: MutableState<CategoryTreeDto?>,
    private val subState: MutableState<CategoryDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        val list = treeState.value
        row.items(
            items = list,
            key = { node: CategoryTreeDto -> node.id ?: node.slug ?: "" },
        ) { node: CategoryTreeDto ->
            val parent = parentState.value
            // Matched by id rather than by identity, so a reloaded tree still highlights the
            // chosen parent.
            FilterChip(
                selected = parent != null && parent.id == node.id,
                onClick = {
                    parentState.value = node
                    subState.value = null
                },
                label = { Text(text = node.name ?: "") },
            )
        }
    }
}
