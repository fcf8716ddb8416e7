/*
 * Draws one purpose filter chip, shown selected only while the shared purpose value equals exactly
 * "business"; the comparison is case-sensitive.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PurposeFilterChipItem(private val filterPurpose: MutableState<String>) :
    @Composable (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = filterPurpose.value == "business",
            onClick = remember { PurposeFilterToggle(filterPurpose) },
            label = filterLabel21,
        )
    }
}
