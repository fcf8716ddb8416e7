/*
 * Builds a lazy-list item that shows a Female filter chip bound to a shared nullable gender value,
 * where "female" means selected and null means cleared.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun FriendsScreenFemaleChipItem(filterGender: MutableState<String?>): @Composable LazyItemScope.() -> Unit {
    return {
        // Reading the state here subscribes this item to it, so any write to filterGender
        // recomposes the chip with the new selection.
        val selected = filterGender.value == "female"
        // Tapping the active filter again clears it.
        val onClick: () -> Unit = remember {
            { filterGender.value = if (filterGender.value == "female") null else "female" }
        }
        // The cached onClick reads filterGender when tapped rather than using selected, so tapping
        // while "male" is set switches straight to "female".
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text("Female") }
        )
    }
}
