/*
 * Shows the search box for starred items, bound to the shared search text. Its placeholder names
 * the active filter, and a Clear button appears once text is entered.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.StarredItemDto

@Composable
internal fun LazyItemScope.SearchFieldItem(
    search: MutableState<String>,
    loading: MutableState<Boolean>,
    items: MutableState<List<StarredItemDto>>,
    filter: MutableState<StarredFilter>,
) {
    // The field stays enabled during a load if some items are already listed. It is disabled only
    // while loading with an empty list.
    OutlinedTextField(
        value = search.value,
        onValueChange = { search.value = it },
        placeholder = {
            Text(
                when (filter.value) {
                    // Any other filter value falls back to the generic placeholder in the else
                    // branch.
                    StarredFilter.Media -> "Search starred media"
                    StarredFilter.Docs -> "Search starred docs"
                    StarredFilter.Links -> "Search starred links"
                    else -> "Search starred"
                }
            )
        },
        singleLine = true,
        enabled = !loading.value || items.value.isNotEmpty(),
        trailingIcon = {
            if (search.value.isNotBlank()) {
                // Setting the text to empty also hides this button, since it only shows for
                // non-blank text.
                TextButton(onClick = { search.value = "" }) { Text("Clear") }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    )
}
