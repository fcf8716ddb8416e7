/*
 * Draws one status filter chip for a lazy list index: it takes the status and label at that index,
 * highlights the chip when that status matches the current selection, and sends the chip's status
 * to onSelect when tapped.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

class RfqStatusFilterItem(
    val items: List<Pair<String?, String>>,
    val selected: String?,
    val onSelect: (String?) -> Unit,
    val chipColors: SelectableChipColors
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val (status, label) = items[index]
        // Statuses are compared case-insensitively; two nulls also count as a match.
        val isSelected = selected?.lowercase(Locale.ROOT) == status?.lowercase(Locale.ROOT) ||
            (selected == null && status == null)
        // Keyed on onSelect and status, so the click lambda is rebuilt only when either one
        // changes.
        val onClick = remember(onSelect, status) { { onSelect(status) } }
        // Selected chips also show a SemiBold label, for example "Open" selected with status
        // "OPEN".
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = {
                Text(
                    text = label,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                )
            },
            colors = chipColors
        )
    }
}
