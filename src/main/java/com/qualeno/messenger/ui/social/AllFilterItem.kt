/*
 * Renders the All filter chip: it shows as selected while the shared tab state holds All and
 * writes All on click, which deselects the other chips that read the same state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AllFilterItem(private val tabState: MutableState<FriendsTab>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = readTab(tabState) == FriendsTab.All,
            onClick = { writeTab(tabState, FriendsTab.All) },
            label = { Text("All") })
    }
}
