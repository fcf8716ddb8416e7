/*
 * Shows a chip, selected only while the shared filter holds "male", that rewrites that state on
 * each tap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenLookingForMaleChip(filterLookingFor: MutableState<String?>) {
    FilterChip(selected = filterLookingFor.value == "male",
        onClick = { filterLookingFor.value = if (filterLookingFor.value == "male") null else "male" },
        label = { Text(text = "Looking at male") }
    )
}
