/*
 * Fills a lazy column with one row per filtered label, followed by a single trailing spacer. Row
 * keys come from LabelKeySelector. Rows are drawn by LabelItemContent, which gets the same list
 * plus the busy, form, edit, create and delete states.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class LabelsLazyColumnContent(
    private val filteredLabels: List<ChatLabelDto>,
    private val busy: MutableState<Boolean>,
    private val newName: MutableState<String>,
    private val selectedColor: MutableState<String>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val showCreate: MutableState<Boolean>,
    private val deleteLabel: MutableState<ChatLabelDto?>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        // A stable key for each label lets the lazy column keep a row's state tied to the same
        // label when the filtered list shrinks or is reordered.
        val key = LabelKeySelector
        val itemContent = LabelItemContent(filteredLabels, busy, newName, selectedColor, editLabel, showCreate, deleteLabel)
        // One row per label, keyed by label, followed by a trailing item
        scope.items(
            filteredLabels.size,
            { i -> key(filteredLabels[i]) },
            { null },
            { i -> with(itemContent) { invoke(i) } },
        )
        // This is added once, after all rows, even when filteredLabels is empty, so the column
        // always ends with 88 dp of blank space.
        scope.item { Spacer(Modifier.height(88.dp)) }
    }
}
