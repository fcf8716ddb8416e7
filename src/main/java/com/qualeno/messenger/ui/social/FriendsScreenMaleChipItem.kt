/*
 * Builds a lazy-list item that shows a Male filter chip bound to a shared nullable gender value,
 * where "male" means selected and null means cleared.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun FriendsScreenMaleChipItem(filterGender: MutableState<String?>): @Composable LazyItemScope.() -> Unit {
    return {
        // Reading the state here subscribes this item to it, so any write to filterGender
        // recomposes the chip.
        val selected = filterGender.value == "male"
        // Tapping the active filter again clears it.
        val onClick: () -> Unit = remember {
            { filterGender.value = if (filterGender.value == "male") null else "male" }
        }
        // The cached onClick reads filterGender when tapped, so tapping while "female" is set
        // switches straight to "male".
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text("Male") }
        )
    }
}
