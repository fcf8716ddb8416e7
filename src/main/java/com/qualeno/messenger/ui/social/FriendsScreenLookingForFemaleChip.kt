/*
 * Shows a chip, selected only while the shared filter holds "female", that rewrites that state on
 * each tap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenLookingForFemaleChip(filterLookingFor: MutableState<String?>) {
    FilterChip(selected = filterLookingFor.value == "female",
        onClick = { filterLookingFor.value = if (filterLookingFor.value == "female") null else "female" },
        label = { Text(text = "Looking at female") }
    )
}
