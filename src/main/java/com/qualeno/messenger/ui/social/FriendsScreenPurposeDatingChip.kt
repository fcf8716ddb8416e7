/*
 * Shows a chip, selected only while the purpose filter holds "dating", that rewrites that state on
 * each tap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenPurposeDatingChip(filterPurpose: MutableState<String?>) {
    FilterChip(selected = filterPurpose.value == "dating",
        onClick = { filterPurpose.value = if (filterPurpose.value == "dating") null else "dating" },
        label = { Text(text = "Dating") }
    )
}
