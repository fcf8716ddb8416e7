/*
 * Shows a chip, selected only while the purpose filter holds "friendship", that rewrites that
 * state on each tap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenPurposeFriendshipChip(filterPurpose: MutableState<String?>) {
    FilterChip(selected = filterPurpose.value == "friendship",
        onClick = { filterPurpose.value = if (filterPurpose.value == "friendship") null else "friendship" },
        label = { Text(text = "Friendship") }
    )
}
