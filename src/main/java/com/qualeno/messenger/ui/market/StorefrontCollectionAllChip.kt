/*
 * Renders the "All" filter chip, which is selected while the nullable collection filter state is
 * null and sets that state back to null when clicked.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class StorefrontCollectionAllChip(
    private val collectionFilter: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        // When given the same state as ItemsFilterChip, this chip and the per-string chips never
        // look selected at the same time, since the state cannot be null and equal to a string at
        // once.
        FilterChip(
            selected = collectionFilter.value == null,
            onClick = {
                collectionFilter.value = null
            },
            label = { Text("All") },
            modifier = (Modifier),
            enabled = (true),
            leadingIcon = (null),
            trailingIcon = (null),
            shape = (FilterChipDefaults.shape),
            colors = (FilterChipDefaults.filterChipColors()),
            interactionSource = (null),
        )
    }
}
