/*
 * Draws a "Services" heading above a lazily built horizontal row of filter chips, one per menu
 * group. The chips share a selection state owned by the caller. Each chip reads
 * selectedGroupKey.value while composing, so the chips recompose when it changes, and a tap writes
 * that chip's key back into it.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.MenuGroupDto

private class GroupsSection(
    private val groups: List<MenuGroupDto>,
    private val selectedGroupKey: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        Text("Services", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // A group without a key counts as "all", both for matching and when tapped. So while the
        // selection holds "all", every keyless group's chip shows as selected. A missing label
        // shows as "Group".
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Lazy keys must be unique within the row, so a group that lacks a key
            // takes its position in the list as key.
            itemsIndexed(groups, key = { i, m -> m.key ?: i }) { _, g ->
                FilterChip(
                    selected = selectedGroupKey.value == (g.key ?: "all"),
                    onClick = { selectedGroupKey.value = g.key ?: "all" },
                    label = { Text(g.label ?: "Group") },
                )
            }
        }
    }
}
