/*
 * Shows a chip, selected only while the purpose filter holds "marriage", that rewrites that state
 * on each tap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FriendsScreenPurposeMarriageChip(filterPurpose: MutableState<String?>) {
    FilterChip(selected = filterPurpose.value == "marriage",
        onClick = { filterPurpose.value = if (filterPurpose.value == "marriage") null else "marriage" },
        label = { Text(text = "Marriage") }
    )
}
